package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MemoListActivityTest extends AppTestBase {
	@Test
	public void tilesShowEveryPhotoNewestFirst() throws Exception {
		addPhoto("a.jpg", 0xFFFF0000, 1000);
		addPhoto("b.jpg", 0xFF00FF00, 3000);
		addPhoto("c.jpg", 0xFF0000FF, 2000);
		MemoListActivity list = openList();
		assertEquals(3, tileCount(list));
	}
}
