package com.dalteria.util;

import java.util.Date;

public class Activity {

    private String action;
    private Date startDate;
    private int frequency;

    /**
     * Creates a new instance of Activity
     */
    public Activity(String action, Date startDate, int frequency) {
        this.action = action;
        this.startDate = startDate;
        this.frequency = frequency;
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
     * Getter for property startDate.
     *
     * @return Value of property startDate.
     *
     */
    public java.util.Date getStartDate() {
        return this.startDate;
    }

    /**
     * Setter for property startDate.
     *
     * @param startDate New value of property startDate.
     *
     */
    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Getter for property frequency.
     *
     * @return Value of property frequency.
     *
     */
    public int getFrequency() {
        return this.frequency;
    }

    /**
     * Setter for property frequency.
     *
     * @param frequency New value of property frequency.
     *
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

}
