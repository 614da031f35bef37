package com.lorrovik.util;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class JsonUtilTest {

	public static class User {
		private String name;
		private int age;

		public String getName() {return name;}
		public void setName(String name) {this.name = name;}
		public int getAge() {return age;}
		public void setAge(int age) {this.age = age;}
	}

	@Test
	public void convertsObjectsAndLists() {
		User user = new User();
		user.setName("li");
		user.setAge(30);
		String json = JsonUtil.toJson(user);
		assertEquals("{\"age\":30,\"name\":\"li\"}", json);
		assertEquals("li", JsonUtil.fromJson(json, User.class).getName());

		List<?> users = JsonUtil.fromJsonToList("[" + json + ",{\"age\":5}]", User.class);
		assertEquals(2, users.size());
		assertEquals(5, ((User) users.get(1)).getAge());

		assertNull(JsonUtil.toJson(null));
		assertNull(JsonUtil.fromJsonToList("", User.class));
	}

	@Test
	public void formatsWithAlignedKeys() {
		String text = JsonUtil.formatJson("{\"id\":1,\"name\":\"a,b\",\"list\":[1,2],\"empty\":{}}", "  ");
		assertEquals("{\n"
				+ "  \"id\"    : 1,\n"
				+ "  \"name\"  : \"a,b\",\n"
				+ "  \"list\"  : [\n"
				+ "    1,\n"
				+ "    2\n"
				+ "  ],\n"
				+ "  \"empty\" : { }\n"
				+ "}", text);
		assertNull(JsonUtil.formatJson(" ", "  "));
	}
}
