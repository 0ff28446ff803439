package com.dalteria.scheduler;

public class Schedule {

    private String action;
    private String frequency;
    private String timestamp;
    public static boolean enabled = false;

    /**
     * Creates a new instance of Schedule
     */
    public Schedule(String action, String frequency, String timestamp) {
        this.action = action;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    /**
     * Getter for property action.
     *
     * @return Value of property action.
     *
     */
    public String getAction() {
        return this.action;

    }

    /**
     * Setter for property action.
     *
     * @param action New value of property action.
     *
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Getter for property frequency.
     *
     * @return Value of property frequency.
     *
     */
    public String getFrequency() {
        return this.frequency;
    }

    /**
     * Setter for property frequency.
     *
     * @param frequency New value of property frequency.
     *
     */
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Getter for property timestamp.
     *
     * @return Value of property timestamp.
     *
     */
    public String getTimestamp() {
        return this.timestamp;
    }

    /**
     * Setter for property timestamp.
     *
     * @param timestamp New value of property timestamp.
     *
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
