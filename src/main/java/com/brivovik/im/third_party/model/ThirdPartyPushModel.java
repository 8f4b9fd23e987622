/*
 * Carries a third-party message between Android components as a Parcelable: an int flag, a text
 * message and two optional extras. The Parcel constructor and writeToParcel must handle the fields
 * in the same order (int, string, serializable, bundle). The framework rebuilds instances through
 * CREATOR, for example when the model is read back from an Intent extra.
 */
package com.brivovik.im.third_party.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.eltetor.core.BaseModel;

import java.io.Serializable;

public class ThirdPartyPushModel extends BaseModel implements Parcelable {
    public int                   flag;
    public String                msg;
    public Serializable          serializableExtra;
    public Bundle                bundleExtra;

    public ThirdPartyPushModel() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side alone shifts
     * every later read.
     */
    protected ThirdPartyPushModel(Parcel in) {
        this.flag = in.readInt();
        this.msg = in.readString();
        this.serializableExtra = in.readSerializable();
        // The class's own loader is handed to the bundle so custom values inside it can be
        // resolved when it is unparcelled.
        this.bundleExtra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        dest.writeString(this.msg);
        dest.writeSerializable(this.serializableExtra);
        dest.writeBundle(this.bundleExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdPartyPushModel> CREATOR = new Creator<ThirdPartyPushModel>() {
        @Override
        public ThirdPartyPushModel createFromParcel(Parcel source) {
            return new ThirdPartyPushModel(source);
        }

        @Override
        public ThirdPartyPushModel[] newArray(int size) {
            return new ThirdPartyPushModel[size];
        }
    };
}
