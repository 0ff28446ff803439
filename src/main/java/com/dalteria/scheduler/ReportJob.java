/*
 * Quartz job that prints one fixed message to standard output every time it fires. The message is
 * built once in the static initializer and reused by all later runs.
 */
package com.dalteria.scheduler;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReportJob implements Job {

    private static final String message;

    // Decodes the XOR-masked message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 21;
                    break;
            }
            // Each character is XORed with one of five key values taken in rotation by index
            // modulo 5, and the resulting string is interned.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    public ReportJob() {
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println(message);
    }

}
