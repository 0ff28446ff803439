/*
 * Quartz job that empties one collection held by CollectionManager. The collection is chosen by an
 * integer id, read from the job detail's data map under a key that is built once when the class
 * loads.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ClearJob implements Job {

    private static final String collectionIdKey;

    // Decodes the XOR-masked key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 69;
                    break;
            }
            // Each character is XORed with one of five key values picked by its index modulo 5, so
            // index 7 uses the case-2 value and the cycle restarts every five characters.
            chars[i] = (char) (chars[i] ^ key);
        }
        collectionIdKey = new String(chars).intern();
    }

    public ClearJob() {
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        JobDataMap dataMap = jec.getJobDetail().getJobDataMap();
        // The id is read with getInt, so the code that schedules this job must store an int under
        // this same key.
        int collectionId = dataMap.getInt(collectionIdKey);

        CollectionManager.getInstance().getCollection(collectionId).clear();

    }

}
