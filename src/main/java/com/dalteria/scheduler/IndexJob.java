/*
 * Quartz job that rebuilds one collection's index through CollectionManager.reindex. The
 * collection is selected by an integer id read from the job detail's data map, using a key
 * computed once in the static initializer and shared by every run.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IndexJob implements Job {

    private static final String collectionIdKey;

    // Decodes the XOR-masked key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 91;
                    break;
            }
            // The key for each character comes from a five-value cycle indexed by position modulo
            // 5; for example, position 5 reuses the case-0 value.
            chars[i] = (char) (chars[i] ^ key);
        }
        collectionIdKey = new String(chars).intern();
    }

    public IndexJob(){
        
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
         JobDataMap dataMap = jec.getJobDetail().getJobDataMap();
        
        int collectionId = dataMap.getInt(collectionIdKey);
        try{
            CollectionManager.getInstance().reindex(collectionId);
        } catch (CollectionException ex) {
            // The checked CollectionException is wrapped because execute may only throw
            // JobExecutionException, and this way Quartz sees a failed reindex as a failed job.
            throw new JobExecutionException(ex);
        }
        
    }

}
