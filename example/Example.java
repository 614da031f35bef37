import com.lorrovik.util.DataBuffer;
import com.lorrovik.util.DateUtil;
import com.lorrovik.util.JsonUtil;
import com.lorrovik.util.STDataResult;

/**
 * 示例：结果对象、缓存、日期与JSON格式化
 */
public class Example {

	public static void main(String[] args) {
		// A success carrying data, and a failure with its own message.
		STDataResult.successByDatas("hello").print();
		STDataResult.err("user not found").print();

		DataBuffer.DefBuffer.setValue("greeting", "你好");
		System.out.println("cached: " + DataBuffer.DefBuffer.getValue("greeting"));

		System.out.println("date: " + DateUtil.dateToString(DateUtil.getDateByString("yyyy-MM-dd", "2024-02-29"), "yyyy年M月d日"));

		System.out.println(JsonUtil.formatJson("{\"name\":\"lorrovik\",\"tags\":[\"cache\",\"date\"],\"size\":3}", "  "));
	}
}
