/*
 * Bundles one set of sound measurements (turn-over, snore, noise, mute and breath figures, a sound
 * type and a snore score) with a source label and a timestamp. The measurement fields are set only
 * through the eleven-argument constructor and have getters but no setters. After construction,
 * only source and timestamp can change.
 */
package com.lorvelia.mh.service.entity;

public class ResultModel {
    /**
     * Starts as "android" in every instance, whichever constructor runs, and changes only through
     * setSource.
     */
    private String source = "android";
    private float turn_over_duration;
    private float turn_over_intensity;
    private float snore_noise;
    private float snore_noise_intensity;
    private float snore_duration;
    private float snore_intensity;
    private float mute_duration;
    private int sound_type;
    private float breath_duration;
    private float breath_intensity;
    private float snore_score;
    /**
     * Neither constructor sets it, so it stays 0 until setTimestamp is called.
     */
    private int timestamp;

    /**
     * Leaves every measurement field, sound_type included, at its default 0. Since those fields
     * have no setters, they stay 0 for the object's life.
     */
    public ResultModel() {
    }

    /**
     * @param turn_over_duration      翻身时长
     * @param turn_over_intensity     翻身强度
     * @param snore_noise             打鼾噪音时长
     * @param snore_noise_intensity   打鼾噪音强度
     * @param snore_duration          打鼾时长
     * @param snore_intensity         打鼾强度
     * @param mute_duration           静音时长
     * @param sound_type              声音类型
     * @param breath_duration         呼气时长
     * @param breath_intensity        呼气强度
     * @param snore_score             打鼾分数
     */
    public ResultModel(float turn_over_duration, float turn_over_intensity, float snore_noise, float snore_noise_intensity, float snore_duration, float snore_intensity, float mute_duration, int sound_type, float breath_duration, float breath_intensity, float snore_score) {
        // Copies each argument into the field of the same name. source keeps its initializer
        // value, and timestamp is left at 0.
        this.turn_over_duration = turn_over_duration;
        this.turn_over_intensity = turn_over_intensity;
        this.snore_noise = snore_noise;
        this.snore_noise_intensity = snore_noise_intensity;
        this.snore_duration = snore_duration;
        this.snore_intensity = snore_intensity;
        this.mute_duration = mute_duration;
        this.sound_type = sound_type;
        this.breath_duration = breath_duration;
        this.breath_intensity = breath_intensity;
        this.snore_score = snore_score;
    }


    public float getBreath_duration() {
        return breath_duration;
    }

    public float getBreath_intensity() {
        return breath_intensity;
    }

    public float getMute_duration() {
        return mute_duration;
    }

    public float getSnore_duration() {
        return snore_duration;
    }

    public float getSnore_intensity() {
        return snore_intensity;
    }

    public float getSnore_noise() {
        return snore_noise;
    }

    public float getSnore_noise_intensity() {
        return snore_noise_intensity;
    }

    public float getSnore_score() {
        return snore_score;
    }

    public int getSound_type() {
        return sound_type;
    }

    public String getSource() {
        return source;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public float getTurn_over_duration() {
        return turn_over_duration;
    }

    public float getTurn_over_intensity() {
        return turn_over_intensity;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints the measurement fields first, then timestamp and the quoted source. Floats use
        // Java's default float-to-string form, for example 0.0 for an unset value.
        return "ResultModel{" +
                "turn_over_duration=" + turn_over_duration +
                ", turn_over_intensity=" + turn_over_intensity +
                ", snore_noise=" + snore_noise +
                ", snore_noise_intensity=" + snore_noise_intensity +
                ", snore_duration=" + snore_duration +
                ", snore_intensity=" + snore_intensity +
                ", mute_duration=" + mute_duration +
                ", sound_type=" + sound_type +
                ", breath_duration=" + breath_duration +
                ", breath_intensity=" + breath_intensity +
                ", snore_score=" + snore_score +
                ", timestamp=" + timestamp +
                ", source='" + source + '\'' +
                '}';
    }
}
