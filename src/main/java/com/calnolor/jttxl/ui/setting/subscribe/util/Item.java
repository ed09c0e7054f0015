/*
 * List entry identified by key: equality and hashing use only the key, while ordering uses the
 * pinyin form of text. One text constructor stores full pinyin and sets kind to 1. The other
 * stores pinyin initials plus an index letter and sets kind to 0. compareTo sorts by pinyin and
 * puts the higher kind first on ties.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import java.text.Collator;
import java.util.Locale;

public class Item implements Comparable {
    @Override
    public int compareTo(Object other) {
        return compareByPinyin((Item) other);
    }

    /**
     * text, pinyin and initial stay null for items built with the key-only constructor.
     */
    private String text, pinyin, initial, detail, extra, note;

    private String key;

    private int kind;

    private int weight;

    private int level = 1;

    /**
     * A key-only item equals any item with the same key, so it can be used for lookups in
     * collections.
     */
    public Item(String key) {
        this.key = key;
    }

    public Item(String text, int kind) {
        super();
        this.kind = 1;
        this.text = text;
        this.pinyin = PinYinUtils.toPinyin(text);
        this.key = text;
        // The second argument is stored as level; kind is set to 1 regardless of it.
        this.level = kind;
    }

    public Item(String text, String key, String detail, String extra, String note) {
        super();
        this.kind = 0;
        this.text = text;
        this.pinyin = PinYinUtils.toPinyinInitials(text);
        this.initial = PinYinUtils.getIndexLetter(pinyin);
        this.detail = detail;
        this.key = key;
        this.extra = extra;
        this.note = note;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public String getNote() {
        return note;
    }

    public int getKind() {
        return kind;
    }

    public int getWeight() {
        return weight;
    }

    public String toString() {
        return text;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getInitial() {
        return initial;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int compareByPinyin(Item object) {
        Collator instance = Collator.getInstance(Locale.ENGLISH);
        // Ties on uppercase pinyin put the higher kind first, so "ab" of kind 1 sorts before "AB"
        // of kind 0. Both items need non-null pinyin.
        return (instance.compare(getPinyin().toUpperCase(), object.getPinyin().toUpperCase()) == 0) ? Integer
                .valueOf(getKind()).compareTo(object.getKind()) > 0 ? -1
                : Integer.valueOf(getKind()).compareTo(object.getKind()) < 0 ? 1 : 0 : instance.compare(getPinyin()
                .toUpperCase(), object.getPinyin().toUpperCase());
    }

    @Override
    public boolean equals(Object o) {
        boolean retval = true;
        if (this != o) {
            if (null == o) {
                retval = false;
            } else {
                if (!(o instanceof Item)) {
                    retval = false;
                } else {
                    Item obj = (Item) o;
                    if (!this.getKey().equals(obj.getKey())) {
                        retval = false;
                    }
                }
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the key; both need a non-null key.
        return this.getKey().hashCode();
    }
}
