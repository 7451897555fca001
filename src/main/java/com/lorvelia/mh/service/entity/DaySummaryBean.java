/*
 * Carries one day's sleep summary and can be passed between Android components as a Parcelable.
 * The summary holds a score, a defeat percent, sleep and wake times, durations, their trend
 * strings and a score evaluation. writeToParcel and the Parcel constructor must handle the eleven
 * fields in the same order and with the same types, because a Parcel holds values by position, not
 * by name. isNull reports a bean whose fields are all still at their defaults.
 */
package com.lorvelia.mh.service.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DaySummaryBean implements Parcelable {

    /**
     * score : 1   熟睡指数
     * defeat_percent : 1
     * sleep_time : 1
     * sleep_time_tend : 1
     * sleep_duration_minute : 1  时长 在床时间
     * sleep_duration_tend : 1
     * sleep_time_end : 1
     * sleep_time_end_tend : 1
     * snore_duration_minute : 1
     * snore_duration_tend : 1
     */

    private int score;   //熟睡指数
    /**
     * The four int fields default to 0 and the seven string fields to null, which is exactly the
     * state isNull checks for.
     */
    private int defeat_percent;
    private String sleep_time;
    private String sleep_time_tend;
    private int sleep_duration_minute;     //时长 在床时间
    private String sleep_duration_tend;
    private String sleep_time_end;
    private String sleep_time_end_tend;
    private int snore_duration_minute;
    private String snore_duration_tend;

    /**
     * Not listed in the field comment above, but it is parceled last and checked by isNull like
     * every other field.
     */
    private String score_evaluation;

    /**
     * Parcel readers rebuild beans through this; the framework finds it only as a public static
     * field named CREATOR.
     */
    public static final Creator<DaySummaryBean> CREATOR = new Creator<DaySummaryBean>() {
        @Override
        public DaySummaryBean createFromParcel(Parcel in) {
            return new DaySummaryBean(in);
        }

        @Override
        public DaySummaryBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcelable array reads.
            return new DaySummaryBean[size];
        }
    };

    public int getDefeat_percent() {
        return defeat_percent;
    }

    public int getScore() {
        return score;
    }

    public String getScore_evaluation() {
        return score_evaluation;
    }

    public int getSleep_duration_minute() {
        return sleep_duration_minute;
    }

    public String getSleep_duration_tend() {
        return sleep_duration_tend;
    }

    public String getSleep_time() {
        return sleep_time;
    }

    public String getSleep_time_end() {
        return sleep_time_end;
    }

    public String getSleep_time_end_tend() {
        return sleep_time_end_tend;
    }

    public String getSleep_time_tend() {
        return sleep_time_tend;
    }

    public int getSnore_duration_minute() {
        return snore_duration_minute;
    }

    public String getSnore_duration_tend() {
        return snore_duration_tend;
    }

    /**
     * True only when all four ints are 0 and all seven strings are null or empty. Any single value
     * makes it false, for example score_evaluation alone. A day with a real score of 0 and no
     * other data also counts as null.
     */
    public boolean isNull() {
        return score == 0 && defeat_percent == 0 && TextUtils.isEmpty(sleep_time) && TextUtils.isEmpty(sleep_time_tend) && sleep_duration_minute == 0
                && TextUtils.isEmpty(sleep_duration_tend) && TextUtils.isEmpty(sleep_time_end) && TextUtils.isEmpty(sleep_time_end_tend)
                && snore_duration_minute == 0 && TextUtils.isEmpty(snore_duration_tend) && TextUtils.isEmpty(score_evaluation);
    }

    public void setDefeat_percent(int defeat_percent) {
        this.defeat_percent = defeat_percent;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScore_evaluation(String score_evaluation) {
        this.score_evaluation = score_evaluation;
    }

    public void setSleep_duration_minute(int sleep_duration_minute) {
        this.sleep_duration_minute = sleep_duration_minute;
    }

    public void setSleep_duration_tend(String sleep_duration_tend) {
        this.sleep_duration_tend = sleep_duration_tend;
    }

    public void setSleep_time(String sleep_time) {
        this.sleep_time = sleep_time;
    }

    public void setSleep_time_end(String sleep_time_end) {
        this.sleep_time_end = sleep_time_end;
    }

    public void setSleep_time_end_tend(String sleep_time_end_tend) {
        this.sleep_time_end_tend = sleep_time_end_tend;
    }

    public void setSleep_time_tend(String sleep_time_tend) {
        this.sleep_time_tend = sleep_time_tend;
    }

    public void setSnore_duration_minute(int snore_duration_minute) {
        this.snore_duration_minute = snore_duration_minute;
    }

    public void setSnore_duration_tend(String snore_duration_tend) {
        this.snore_duration_tend = snore_duration_tend;
    }

    @Override
    public String toString() {
        return "DaySummaryBean{" +
                "score=" + score +
                ", defeat_percent=" + defeat_percent +
                ", sleep_time='" + sleep_time + '\'' +
                ", sleep_time_tend='" + sleep_time_tend + '\'' +
                ", sleep_duration_minute=" + sleep_duration_minute +
                ", sleep_duration_tend='" + sleep_duration_tend + '\'' +
                ", sleep_time_end='" + sleep_time_end + '\'' +
                ", sleep_time_end_tend='" + sleep_time_end_tend + '\'' +
                ", snore_duration_minute=" + snore_duration_minute +
                ", snore_duration_tend='" + snore_duration_tend + '\'' +
                ", score_evaluation='" + score_evaluation + '\'' +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, int, string, string,
     * int, string, string, string, int, string, string. If a field is added or moved, both methods
     * must change together, or later values are read from the wrong position. Because this is the
     * only constructor, code outside this package and its subclasses cannot call new
     * DaySummaryBean().
     */
    protected DaySummaryBean(Parcel in) {
        score = in.readInt();
        defeat_percent = in.readInt();
        sleep_time = in.readString();
        sleep_time_tend = in.readString();
        sleep_duration_minute = in.readInt();
        sleep_duration_tend = in.readString();
        sleep_time_end = in.readString();
        sleep_time_end_tend = in.readString();
        snore_duration_minute = in.readInt();
        snore_duration_tend = in.readString();
        score_evaluation = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored and every field is always written, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(score);
        dest.writeInt(defeat_percent);
        dest.writeString(sleep_time);
        dest.writeString(sleep_time_tend);
        dest.writeInt(sleep_duration_minute);
        dest.writeString(sleep_duration_tend);
        dest.writeString(sleep_time_end);
        dest.writeString(sleep_time_end_tend);
        dest.writeInt(snore_duration_minute);
        dest.writeString(snore_duration_tend);
        dest.writeString(score_evaluation);
    }
}
