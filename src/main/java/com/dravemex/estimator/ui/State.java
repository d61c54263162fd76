package com.dravemex.estimator.ui;

/**
 * One state of a MultiStateView: the text it shows, the value it stands for and its colour.
 */
public class State {
    private String mText;
    private int mValue;
    private int mColor;

    public State(String text, int value, int color) {
        mText = text;
        mValue = value;
        mColor = color;
    }

    public String getText() {
        return mText;
    }

    public int getValue() {
        return mValue;
    }

    public int getColor() {
        return mColor;
    }
}
