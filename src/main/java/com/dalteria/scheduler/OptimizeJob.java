/*
 * Quartz job that runs CollectionManager.optimize on a single collection. The collection is
 * identified by an integer id, taken from the job detail's data map under a key that the static
 * initializer sets up once for the class.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OptimizeJob implements Job {

    private static final String collectionIdKey;

    // Decodes the XOR-masked key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 4;
                    break;
            }
            // Characters are XORed in turn with five key values selected by index modulo 5; for
            // example, index 9 takes the default-branch value, because 9 % 5 = 4.
            chars[i] = (char) (chars[i] ^ key);
        }
        collectionIdKey = new String(chars).intern();
    }

    public OptimizeJob() {
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        JobDataMap dataMap = jec.getJobDetail().getJobDataMap();

        int collectionId = dataMap.getInt(collectionIdKey);
        try {
            CollectionManager.getInstance().optimize(collectionId);
        } catch (CollectionException ex) {
            // Wrapping the collection error in JobExecutionException, the only checked exception
            // execute may throw, reports the failed optimize to the scheduler.
            throw new JobExecutionException(ex);
        }

    }

}
