/*
 * Holds one collection's details as a plain bean: each field is stored and returned through its
 * own accessor with no checks, so nulls and any int values pass through unchanged. Instances sort
 * by collection name through compareTo, and a static flag is shared by every instance.
 */
package com.dalteria.admin.view;

import java.util.Date;

/**
 * View class to hold the Collection details.
 */
public class CollectionView implements Comparable {

    /**
     * Shared by all instances rather than held per collection; while it is nonzero,
     * ReportUtil.sortQueryValues increments ReportSortedTerm.sortFlag after each sort.
     */
    public static int reportFlag = 0;

    private int collectionID;
    private String collectionName;
    private String language;    
    private int collectionType;
    private int indexType;
    private int documents;
    private Date lastUpdate;
    private int status;
    private int queries;
    
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getCollectionID() {
        return collectionID;
    }

    public void setCollectionID(int collectionID) {
        this.collectionID = collectionID;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getDocuments() {
        return documents;
    }

    public void setDocuments(int documents) {
        this.documents = documents;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public int getQueries() {
        return queries;
    }

    public void setQueries(int queries) {
        this.queries = queries;
    }

    public int compareTo(Object o) {
        // Any argument that is not a CollectionView fails here with ClassCastException.
        CollectionView cview = (CollectionView) o;
        // String.compareTo orders by character code, so sorting is case-sensitive ("Zeta" comes
        // before "alpha"), and a null name on either side throws NullPointerException.
        return collectionName.compareTo(cview.getCollectionName());
    }
}
