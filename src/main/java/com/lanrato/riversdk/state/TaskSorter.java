/*
 * Orders a task list in place by descending getTaskPriority.
 */
package com.lanrato.riversdk.state;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 对Task进行排序的工具类,
 * 按每个item的getTaskPriority()的返回值降序排序
 */
public class TaskSorter {

    /**
     * 对某个Task的输出列表进行排序，就地操作
     * @param tasks 即Task的afterList
     */
    public static synchronized void sort(List<Task2> tasks){
        if(tasks.size() <= 1){
            return;
        }
        Collections.sort(tasks, new Comparator<Task2>() {
            @Override
            public int compare(Task2 o1, Task2 o2) {
                // Reversed subtraction gives descending order: priorities [2, 4, 1] become [4, 2,
                // 1], and Collections.sort keeps equal priorities in their original order.
                return o2.getTaskPriority() - o1.getTaskPriority();
            }
        });
    }
}
