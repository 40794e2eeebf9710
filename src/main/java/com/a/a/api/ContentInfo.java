package com.a.a.api;

/** A search or category result; it is also the card model that the screens open. */
public class ContentInfo extends ContentItem {

    public ContentItem getCardModel() { return this; }
}
