/*
 * Quartz job that tells CollectionManager to save its indices and then prints a fixed message that
 * is built once at class load. The print comes after the save, so the message appears only when
 * saveIndices returns without throwing.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SaveJob implements Job {

    private static final String message;

    // Decodes the XOR-masked message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 79;
                    break;
            }
            // The switch on index modulo 5 rotates through five key values, one for each character
            // position.
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    public SaveJob() {
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        CollectionManager.getInstance().saveIndices();
        System.out.println(message);
    }

}
