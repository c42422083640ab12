package com.lorvidor.android.keyboard.quicktext.kaomoji;

import java.util.List;

/**
 * One kaomoji category: its tab title and its kaomoji in order.
 */
public class Kaomoji {
    private String name;
    private List<String> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
