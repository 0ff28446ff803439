/*
 * POI's event reader feeds this listener one record at a time. It appends each cell's text,
 * followed by a space, to a buffer that getText returns in record order.
 */
package com.dalteria.parser.excel;

import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;

/**
 * Collects the text of the workbook's cells: shared strings, labels and numbers.
 */
public class ExcelListener implements HSSFListener {
    private final StringBuffer text = new StringBuffer();
    private SSTRecord sst;

    @Override
    public void processRecord(final Record record) {
        switch (record.getSid()) {
            case SSTRecord.sid:
                // the shared string table comes before the cells that point into it
                this.sst = (SSTRecord) record;
                break;
            case LabelSSTRecord.sid:
                // A label cell seen before any shared string table is skipped.
                if (this.sst != null) {
                    this.append(this.sst.getString(((LabelSSTRecord) record).getSSTIndex()).getString());
                }
                break;
            case LabelRecord.sid:
                this.append(((LabelRecord) record).getValue());
                break;
            case NumberRecord.sid:
                final double value = ((NumberRecord) record).getValue();
                // Whole numbers lose their fraction: 3.0 gives "3" and 2.5 gives "2.5". Infinities
                // are excluded because rint leaves them unchanged and the long cast would clip
                // them.
                this.append(value == Math.rint(value) && !Double.isInfinite(value)
                        ? String.valueOf((long) value) : String.valueOf(value));
                break;
            default:
                break;
        }
    }

    private void append(final String s) {
        // Every piece gets a trailing space, so the text also ends with one.
        this.text.append(s).append(' ');
    }

    public String getText() {
        return this.text.toString();
    }
}
