package com.dradelix.app.global.sort;

import static org.junit.Assert.assertEquals;

import com.dradelix.app.global.PinyinHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StringComparatorTest {

    @Test
    public void sortsChineseAndLatinNamesByPinyinWithNonLettersLast() {
        PinyinHelper.INSTANCE.initPinyin(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>(Arrays.asList("王五", "Zoe", "123", "李四", "alice", "张三", "Bob", "陈晨"));

        Collections.sort(names, new StringComparator());

        assertEquals(Arrays.asList("alice", "Bob", "陈晨", "李四", "王五", "张三", "Zoe", "123"), names);
    }
}
