/*
 * Carries battery readings between components as a Parcelable. Its fields are public and set by
 * whoever builds it, and a parcelled copy is rebuilt field by field through CREATOR.
 */
package com.bralarix.fastcharging.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The battery state that ReceiverStatusBattery rebroadcasts. Before any battery broadcast the level
 * is -1 and the status is unknown, which counts as not charging.
 */
public class BatteryInfo implements Parcelable {
    public int level = -1;
    public int scale = -1;
    public int temperature = -1;
    public int voltage = -1;
    public String technology;
    public int health = -1;
    public int status = -1;
    public int plugged = -1;
    /**
     * These two default to 0, not -1, so an estimate that was never set reads as zero hours and
     * minutes.
     */
    public int hourLeft;
    public int minLeft;

    public BatteryInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field means changing
     * both, or values land in the wrong fields.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        technology = in.readString();
        health = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        hourLeft = in.readInt();
        minLeft = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeString(technology);
        dest.writeInt(health);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(hourLeft);
        dest.writeInt(minLeft);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}
