/*
 * Pairs a pattern string with a boolean allow flag; setters let both fields be changed after
 * construction.
 */
package com.dalteria.util;

public class Rule {

    private boolean allow;
    private String pattern;

    public Rule(boolean allow, String pattern) {
        this.allow = allow;
        this.pattern = pattern;
    }

   
    public void setAllow(boolean allow) {
        this.allow = allow;
    }

   
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isAllow() {
        return this.allow;
    }

    public String getPattern() {
        return this.pattern;
    }

}
