package ui;

import data.Response;
import data.TestInfo;
import data.TestPattern;

import java.util.EnumSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This defines a Table to render a raw data tab.
 */
public class RawDataTableModel extends AbstractTableModel {

	/**
	 * Column order must match the cases in getValueAt and the column indexes that RawDataPanel
	 * configures.
	 */
	protected static final String[] columnNames = {
		"ISI", "Stimulus", "Time", "Errors"
	};

    TestInfo test;
    private final TestPattern pattern;
    /**
     * The table shows responses offset to offset+length-1, and row r maps to response offset+r.
     */
    int offset;
    int length;
    List<Response> responses;
    List<EnumSet<Response.Type>> errors;

    /**
     * Constructor: takes in a TestInfo object and sets those so they can be displayed.
     * @param test
     * @param anticipatoryTime - User set time preference that determined anticipatory status
     */
    RawDataTableModel(final TestInfo test, int anticipatoryTime) {
        this.test = test;
        this.pattern = TestPattern.getForTest(test);
        this.responses = test.getResponses();
        this.errors = test.getTypes(anticipatoryTime);
        this.offset = 0;
        // The whole test is shown until setBlock is called.
        this.length = responses.size();
    }

    /**
     * Joins all times of one response, for example "120, 340". A response with no times gives an
     * empty string.
     */
    private String times(final Response response) {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for (Integer time : response.getTime()) {
            if (!first) {
                buffer.append(", ");
            }
            buffer.append(time);
            first = false;
        }
        return buffer.toString();
    }

    /**
     * Takes the block number computed by RawDataPanel. For format 6, adding 4 reverses the shift
     * applied there.
     */
    public void setBlock(int block) {
        // Convert format 6 block numbers to regular block numbers
        if (test.getFormat() == 6)
            block += 4;

        switch (block) {
        case 0: // Quarter blocks
        case 1:
        case 2:
        case 3:
            length = pattern.sectionSize();
            // With a section size of 100, block 2 shows responses 200-299.
            offset = block*length;
            break;
        case 4: // H1 Block
        case 5: // H2 Block
            // Half of the pattern. H2 starts right after H1.
            length = pattern.size()/2;
            offset = (block-4)*length;
            break;
        default: // Whole test
            length = responses.size();
            offset = 0;
            break;
        }
        // a stopped test ends within its block
        length = Math.min(length, responses.size() - offset);
        // Fired only after offset and length are final, so the table re-reads rows from the new
        // window.
        fireTableDataChanged();

    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return length;
    }

    public Object getValueAt(int row, int col) {
        // Absolute response index. The displayed ISI is 1-based, so row 0 with offset 200 shows
        // ISI 201.
        int isi = row + offset;
        Response response = responses.get(isi);

        switch (col) {
            case 0:
                return isi + 1;
            case 1:
                // Target status depends on the absolute position in the pattern, not on the row.
                return (pattern.isTarget(isi)) ? "Target" : "Nontarget";
            case 2:
                return times(response);
            case 3:
                return Response.errorString(errors.get(isi), ", ");
            default:
                return (null);
        }
    }
}
