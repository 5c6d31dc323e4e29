/*
 * Pairs an index string with the first list position it refers to; setters return this so calls
 * chain, as in new IndexItem().setPosition(0).setCharactor(s).
 */
package com.velnevik.icolleague2.cmp.mycontacts.bean;

/**
 *  索引 index item
 */
public class IndexItem {

    private int position;//索引对应的第一个位置
    private String charactor;

    public IndexItem() {

    }

    public IndexItem(int position, String charactor) {
        this.position = position;
        this.charactor = charactor;
    }

    public String getCharactor() {
        return charactor;
    }

    public IndexItem setCharactor(String charactor) {
        this.charactor = charactor;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public IndexItem setPosition(int position) {
        this.position = position;
        return this;
    }
}
