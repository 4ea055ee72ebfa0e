/*
 * Holds one prompt's text, database row id, timestamps and on-screen selection flag. It can be
 * passed between Android components as a Parcelable. Title and description are normalized so that
 * reads never yield null.
 */
package com.milanix.promptword.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class PromptItem implements Parcelable {

    public static final Creator<PromptItem> CREATOR = new Creator<PromptItem>() {
        @Override
        public final PromptItem createFromParcel(Parcel source) {
            return new PromptItem(source);
        }

        @Override
        public final PromptItem[] newArray(int size) {
            return new PromptItem[size];
        }
    };
    public long lastPlayTime;
    public long createTime;
    public long rowId;
    /**
     * Set by the list adapter. It is not written to the parcel, so an unparcelled copy arrives
     * unselected.
     */
    public boolean selected;
    private String title;
    private String description;

    public PromptItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: description, rowId, title,
     * lastPlayTime, createTime. Changing one order without the other misreads the data.
     */
    protected PromptItem(Parcel parcel) {
        this.description = parcel.readString();
        this.rowId = parcel.readLong();
        this.title = parcel.readString();
        this.lastPlayTime = parcel.readLong();
        this.createTime = parcel.readLong();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeLong(rowId);
        dest.writeString(title);
        dest.writeLong(lastPlayTime);
        dest.writeLong(createTime);
    }

    public final String getDescription() {
        return description == null ? "" : description;
    }

    public final void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public final String getTitle() {
        return title == null ? "" : title;
    }

    public final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
}
