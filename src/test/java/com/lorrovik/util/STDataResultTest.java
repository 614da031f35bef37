package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.lorrovik.util.JsonUtilTest.User;
import com.lorrovik.util.errcode.ErrCode;

public class STDataResultTest {

	private static void check(STDataResult<?> r, boolean stat, int code, String message) {
		assertEquals(stat, r.isStat());
		assertEquals(Integer.valueOf(code), r.getErrorCode());
		assertEquals(message, r.getMessage());
	}

	private static User user(String name, int age) {
		User u = new User();
		u.setName(name);
		u.setAge(age);
		return u;
	}

	@Test
	public void buildsResults() {
		check(STDataResult.succ(), true, ErrCode.SUCCESS, "操作成功");
		check(STDataResult.err(), false, ErrCode.ERROR, "操作失败");
		check(STDataResult.err("bad"), false, ErrCode.ERROR, "bad");
		check(STDataResult.errByErrCode(5), false, 5, "操作失败");
		check(STDataResult.errByErrCode(ErrCode.SUCCESS, "x"), false, ErrCode.SUCCESS, "操作成功");
		check(STDataResult.succByMessage("done"), true, ErrCode.SUCCESS, "done");
		check(STDataResult.succByMessage(""), true, ErrCode.SUCCESS, "操作成功");
		assertEquals("d", STDataResult.succByMessage(null, "d").getDatas());
		assertEquals("d", STDataResult.successByDatas("d").getDatas());

		STDataResult<String> r = STDataResult.<String>err().success("ok", "d");
		check(r, true, ErrCode.SUCCESS, "ok");
		check(r.error(7, "seven"), false, 7, "seven");
		assertEquals("d", r.getDatas());
		check(r.error("cleared"), false, ErrCode.ERROR, "cleared");
		assertNull(r.getDatas());
	}

	@Test
	public void copies() {
		STDataResult<String> failed = STDataResult.errByErrCode(7);
		STDataResult<String> result = STDataResult.successByDatas("mine");
		assertSame(result, result.cloneWithNoDatas(failed));
		check(result, false, 7, "操作失败");
		assertEquals("mine", result.getDatas());
		check(failed, false, 7, "操作失败");

		STDataResult<String> ok = STDataResult.succByMessage("fine", "d");
		STDataResult<Integer> none = ok.cloneToNoDatas();
		check(none, true, ErrCode.SUCCESS, "fine");
		assertNull(none.getDatas());
		STDataResult<Integer> other = ok.cloneToNewDatas(3);
		check(other, true, ErrCode.SUCCESS, "fine");
		assertEquals(Integer.valueOf(3), other.getDatas());
		assertEquals("d", ok.getDatas());
	}

	@Test
	public void filteredCopies() {
		STDataResult<User> one = STDataResult.successByDatas(user("li", 30));
		Map<String, Object> map = one.cloneAndFilterDatas("name", "missing").getDatas();
		assertEquals("{name=li}", map.toString());
		assertEquals("{n=li, age=30}", one.cloneAndFilterDatasWithNickname("name:n", "age").getDatas().toString());
		assertNull(STDataResult.succ().cloneAndFilterDatas("name").getDatas());

		STDataResult<List<Object>> many = STDataResult.<List<Object>>successByDatas(Arrays.<Object>asList(user("a", 1), MapUtil.makeMap("name", "b", "age", 2)));
		STDataResult<List<Map<String, Object>>> list = many.cloneAndFilterDatasToList("age");
		check(list, true, ErrCode.SUCCESS, "操作成功");
		assertEquals("[{age=1}, {age=2}]", list.getDatas().toString());
		assertEquals("[{who=a}, {who=b}]", many.cloneAndFilterDatasWithNicknameToList("name:who").getDatas().toString());
		assertNull(STDataResult.succ().cloneAndFilterDatasToList("age").getDatas());
	}

	@Test
	public void textAndMapForms() throws Exception {
		STDataResult<String> r = STDataResult.successByDatas("d");
		assertEquals("{\"datas\":\"d\",\"errorCode\":0,\"message\":\"操作成功\",\"stat\":true,\"statErr\":false}", r.toJsonString());
		assertEquals(r.toJsonString(), r.toString());
		assertEquals("{stat=true, message=操作成功, datas=d, errorCode=0}", r.toMap().toString());

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			assertSame(r, r.print());
		} finally {
			System.setOut(old);
		}
		assertEquals(JsonUtil.formatJson(r.toJsonString(), "  "), out.toString("UTF-8").trim());
	}

	@Test
	public void exceptionCarriesResult() {
		STDataResult<String> r = STDataResult.err("bad");
		assertSame(r, new STDataResultException(r).getResult());
		check(new STDataResultException(null).getResult(), false, ErrCode.ERROR, "操作失败");
	}
}
