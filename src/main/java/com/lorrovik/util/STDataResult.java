/*
 * Carries an operation outcome as a success flag, error code, message and typed payload, and
 * serializes to JSON. Each setter returns this, so calls chain, and the order of calls matters:
 * setStat(true) forces the code to SUCCESS, while the error methods set stat to false and replace
 * the code and message. The success methods first call error(SUCCESS) and then setStat(true), so
 * the flag ends up true. The clone methods build a new result through err() and copy this result's
 * code, message and flag. Some clone methods also pass the payload through MapUtil or ListUtil.
 */
package com.lorrovik.util;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.lorrovik.util.errcode.ErrCode;
import com.lorrovik.util.errcode.Errs;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class STDataResult <E> implements ErrCode{
	/**
	 * A new result starts as a failure with code ERROR and that code's message from Errs.
	 */
	private boolean stat = false;
	private String message = Errs.err(ErrCode.ERROR);
	private E datas = null;
	private Integer errorCode = ERROR;

	public STDataResult() {}
	public STDataResult(boolean stat) {setStat(stat);}
	public STDataResult(boolean stat, String message) {setStat(stat).setMessage(message);}
	public STDataResult(boolean stat, String message, E datas) {setStat(stat).setMessage(message).setDatas(datas);}
	
	public STDataResult<E> cloneWithNoDatas(STDataResult<? extends Object> sr){
		// Takes sr's code, message and stat into this, keeping this result's own payload.
		error(sr.getErrorCode(), sr.getMessage()).setStat(sr.isStat());
		return this;
	}
	@SuppressWarnings("unchecked")
	public <T> STDataResult<T> cloneToNoDatas(){
		// Returns a new object whose payload is null; the cast only changes the generic type.
		return (STDataResult<T>) err().error(errorCode, message).setStat(stat);
	}
	@SuppressWarnings("unchecked")
	public <T> STDataResult<T> cloneToNewDatas(T t){
		return (STDataResult<T>) err().error(errorCode, message).setStat(stat).setDatas(t);
	}
	public STDataResult<Map<String, Object>> cloneAndFilterDatas(String... props){
		// The new payload is whatever MapUtil builds from this payload and the given property
		// names.
		return STDataResult.<Map<String, Object>>err().error(errorCode, message).setStat(stat).setDatas(MapUtil.filterFromObjectProp(datas, props));
	}
	public STDataResult<Map<String, Object>> cloneAndFilterDatasWithNickname(String... props){
		return STDataResult.<Map<String, Object>>err().error(errorCode, message).setStat(stat).setDatas(MapUtil.filterFromObjectPropWithNickname(datas, props));
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public STDataResult<List<Map<String, Object>>> cloneAndFilterDatasToList(String... props){
		// The payload is cast to a raw List, so a payload that is not a List throws
		// ClassCastException.
		return STDataResult.<List<Map<String, Object>>>err().error(errorCode, message).setStat(stat).setDatas(ListUtil.filterFromObjectProp(((List)datas), props));
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public STDataResult<List<Map<String, Object>>> cloneAndFilterDatasWithNicknameToList(String... props){
		return STDataResult.<List<Map<String, Object>>>err().error(errorCode, message).setStat(stat).setDatas(ListUtil.filterFromObjectPropWithNickname(((List)datas), props));
	}
	
	public boolean isStat() {return stat;}
	public boolean isStatErr() {return !stat;}
	public STDataResult<E> setStat(boolean stat) {
		this.stat = stat;
		// A false flag leaves the code as it is; only true changes it.
		if(stat) {errorCode = ErrCode.SUCCESS;}
		return this;
	}
	public String getMessage() {return message;}
	public STDataResult<E> setMessage(String message) {	this.message = message;return this;}
	public E getDatas() {return datas;}
	public STDataResult<E> setDatas(E datas) {this.datas = datas;return this;}
	public Integer getErrorCode() {return errorCode;}
	
	public STDataResult<E> error(Integer errorCode) {
		this.stat = false;
		this.errorCode = errorCode;
		// The message is looked up from the code, replacing any earlier message.
		this.message = Errs.err(errorCode);
		
		return this;
	}
	public STDataResult<E> error(Integer errorCode, String message) {
		// setStat(false) runs before the code is assigned, so the caller's code is not
		// overwritten.
		this.setStat(false).errorCode=errorCode;
		this.setMessage(message);
		
		return this;
	}
	public STDataResult<E> errorWithParams(Integer errorCode, Object... params) {
		this.setStat(false).errorCode=errorCode;
		this.setMessage(Errs.errWithParams(errorCode,params));
		
		return this;
	}
	
	/**
	 * Also drops the payload, unlike the other error methods.
	 */
	public STDataResult<E> error(String message) {return error(ERROR).setStat(false).setMessage(message).setDatas(null);}
	public STDataResult<E> success(String message, E datas) {
		// A message that StringUtil.isNull rejects is replaced by the default SUCCESS message from
		// Errs.
		if(StringUtil.isNull(message)) {
			message = Errs.err(SUCCESS);
		}
		return error(SUCCESS).setStat(true).setMessage(message).setDatas(datas);
	}
	public STDataResult<E> success(String message){
		if(StringUtil.isNull(message)) {
			message = Errs.err(SUCCESS);
		}
		return error(SUCCESS).setStat(true).setMessage(message);
	}
	public STDataResult<E> success(){return error(SUCCESS).setStat(true).setMessage(Errs.err(SUCCESS));}
	
	public String toJsonString(){
		StringWriter  out = new StringWriter();
		// The serializer writes this object into the StringWriter.
		JSONSerializer.write(out, this);
		return out.toString();
	}
	@Override
	public String toString() {return toJsonString();}
	
	public static <T> STDataResult<T> succ() {return new STDataResult<T>().success();}
	public static <T> STDataResult<T> err() {return new STDataResult<T>().error(ERROR);}
	public static <T> STDataResult<T> err(String message) {return new STDataResult<T>().error(ERROR).setMessage(message);}
	public static <T> STDataResult<T> errByErrCode(int errcode) {return new STDataResult<T>().error(errcode);}
	public static <T> STDataResult<T> errByErrCode(int errcode, Object... params) {return new STDataResult<T>().errorWithParams(errcode,params);}
	public static <T> STDataResult<T> succByMessage(String message) {return new STDataResult<T>().success(message);}
	public static <T> STDataResult<T> succByMessage(String message, T datas) {return new STDataResult<T>().success(message, datas);}
	/**
	 * Uses the default SUCCESS message, so only the payload has to be given.
	 */
	public static <E> STDataResult<E> successByDatas(E datas){return succByMessage(Errs.err(SUCCESS), datas);}
	
	public Map<String, Object> toMap(){
		// The keys match the bean properties.
		return MapUtil.makeMap("stat",isStat(), "message", getMessage(), "datas",getDatas(), "errorCode", getErrorCode());
	}
	
	public STDataResult<E> print(){
		try {
			// Any exception is printed, not thrown, and this is returned so the call can sit in a
			// chain.
			System.out.println(JsonUtil.formatJson(JsonUtil.toJson(this), "  "));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this;
	}
}
