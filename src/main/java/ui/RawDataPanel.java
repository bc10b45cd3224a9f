package ui;

import data.Norms;
import data.Prefs;
import data.TestInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import reports.Analysis;

import util.MeanVariance;

/**
 * This class creates the rawData tab
 */
public class RawDataPanel extends JPanel {

    /**
     * Button order, top to bottom. The first label is the one selected and shown when the tab
     * opens. showBlock finds a block by searching this array for its label.
     */
    private static final String[] blockLabels = {
        "T", "H1", "H2", "Q1", "Q2", "Q3", "Q4"
    };

    /**
     * Indexed like blockLabels, so both arrays must stay aligned. Gives the block number that
     * RawDataTableModel.setBlock expects: 0-3 for quarters, 4-5 for halves, 6 for the whole test.
     * For example, "H2" is at index 2 and maps to 5.
     */
    private static final int[] labelToBlock = {
        /* T  */ 6,
        /* H1 */ 4,
        /* H2 */ 5,
        /* Q1 */ 0,
        /* Q2 */ 1,
        /* Q3 */ 2,
        /* Q4 */ 3
    };


    private final List<Analysis> statList;
    private final RawDataTableModel rawDataTableModel;
    private final JPanel statsTop;
    /**
     * Null when any norm could not be read. Otherwise each array is indexed by the block number
     * that showBlock computes.
     */
    private final Map<Norms, MeanVariance[]> norms;

    /**
     * Creates the raw data tab for the given test.
     * @param test
     */
    public RawDataPanel(final TestInfo test) {
        super(new BorderLayout());

        boolean visual = test.isVisual();
        int format = test.getFormat();
        double age = test.getAge();
        boolean male = test.getSubject().isMale();

        /*
         * All norms are loaded up front.
         * If they cannot be read, no norms are shown.
         */
        Map<Norms, MeanVariance[]> norms = new EnumMap<Norms, MeanVariance[]>(Norms.class);
        // One failed read discards every norm, so a partial set is never displayed.
        try {
            for (Norms type : Norms.values())
                norms.put(type, Norms.getNorms(type, visual, format, age, male));
        } catch (IOException e) {
            norms = null;
        }
        this.norms = norms;

        /*
         * Initialize the buttons to switch between blocks.
         * This should only display blocks that were actually run.
         */
        Box blocks = Box.createVerticalBox();
        ButtonGroup blocksGroup = new ButtonGroup();
        boolean firstBlock = true;
        int anticipatoryTime = Prefs.getPrefs().getAnticipatoryTime();
        // Uses the same anticipatory time as the table model below, so the summary and the raw
        // rows classify responses alike.
        statList = Analysis.analyze(test, anticipatoryTime);
        for (String label : blockLabels) {
            // The button takes its text and action command from the action's name. showBlock
            // therefore receives the label itself.
            JRadioButton block = new JRadioButton(
                new AbstractAction(label) {
                    public void actionPerformed(ActionEvent e) {
                        showBlock(test, e.getActionCommand());
                    }
                }
            );
            blocks.add(block);
            blocksGroup.add(block);

            // Selects "T", matching the showBlock(blockLabels[0]) call below.
            if (firstBlock) {
                block.setSelected(true);
            }
            firstBlock = false;

            /*
             * Only enable buttons that correspond to blocks for which
             * statList has entries.
             */
            if (statList == null || stats(label) == null)
                block.setEnabled(false);
        }


        /*
         * Initialize the actual data.
         */
        rawDataTableModel = new RawDataTableModel(test, anticipatoryTime);
        JTable table = new JTable(rawDataTableModel);
        table.getTableHeader().setReorderingAllowed(false);

        DefaultTableCellRenderer rightAlign = new DefaultTableCellRenderer();
        rightAlign.setHorizontalAlignment(SwingConstants.RIGHT);

        DefaultTableCellRenderer centerAlign = new DefaultTableCellRenderer();
        centerAlign.setHorizontalAlignment(SwingConstants.CENTER);

        // Fixed widths for the ISI and Stimulus columns
        TableColumnModel colModel = table.getColumnModel();
        // Columns 0-2 are ISI, Stimulus and Time, in the order of RawDataTableModel.columnNames.
        colModel.getColumn(0).setMaxWidth(40);
        colModel.getColumn(0).setPreferredWidth(40);
        colModel.getColumn(0).setCellRenderer(rightAlign);
        colModel.getColumn(1).setMaxWidth(80);
        colModel.getColumn(1).setPreferredWidth(80);
        colModel.getColumn(1).setCellRenderer(centerAlign);
        colModel.getColumn(2).setPreferredWidth(80);

        /*
         * Initialize the statistics summary.
         * If we store this as a field, take care not to hold old
         * statistics for previous blocks.
         */
        statsTop = new JPanel(new BorderLayout());
        // Must run after rawDataTableModel and statsTop are assigned, because showBlock uses both.
        showBlock(test, blockLabels[0]);

        // Assemble the parts
        add(blocks, BorderLayout.WEST);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(statsTop, BorderLayout.EAST);
    }


    /**
     * Switches to show a different test block.
     * Re-creates the block display and statistics summary.
     *
     * @param label
     */
    private void showBlock(TestInfo test, String label) {
        // The label must be one of blockLabels. Any other value runs the search past the end of
        // the array.
        int index = 0;

        // Convert the visible JLabels to block numbers
        while (!blockLabels[index].equals(label))
            index++;
        index = labelToBlock[index];

        // Format 6 tests use shifted block numbers
        if (test.getFormat() == 6)
            index -= 4;

        // Re-display the data with the new block
        rawDataTableModel.setBlock(index);

        // Re-display the new block and statistics
        statsTop.removeAll();
        // The previous summary is removed first, so only one block's statistics are shown. A block
        // without an entry in statList leaves the panel empty.
        recalcStats(index, stats(label));
        statsTop.revalidate();
    }


    /**
     * This method recalculates the stats of the
     * given block.
     * The following items are updated:
     *     Response Time, Response Time Variation, Commision Errors,
     *     Omission Errors, Anticipatory Responses, Multiple Responses
     * @param block - The index block variable of the specified test
     * @param analysis - The statistics of that block, null if it holds no ISI
     */
    private void recalcStats(int block, Analysis analysis) {
        // No statistics for this block; statsTop was already cleared by the caller.
        if (analysis == null)
            return;

        // Empty strings leave the Norms column blank when the norms could not be loaded.
        String normCorrectLabel = "";
        String normVarianceLabel = "";
        String normCommissionsLabel = "";
        String normOmissionsLabel = "";

        if (norms != null) {
            normCorrectLabel =
                String.format("%.1f", norms.get(Norms.RESPONSE)[block].getMean());
            normVarianceLabel =
                String.format("%.1f", norms.get(Norms.VARIANCE)[block].getMean());

            MeanVariance []commissionNorms = norms.get(Norms.COMMISSION);
            // The norm mean is treated as a percentage of this block's nontargets. For example, a
            // mean of 5.0 with 200 nontargets gives 10.0 expected commissions.
            double normCommissions = commissionNorms[block].getMean()*analysis.getNontarget()/100.0;
            normCommissionsLabel = String.format("%.1f", normCommissions);

            MeanVariance []omissionNorms = norms.get(Norms.OMISSION);
            // Scaled the same way, but by the number of targets.
            double normOmissions = omissionNorms[block].getMean()*analysis.getTarget()/100.0;
            normOmissionsLabel = String.format("%.1f", normOmissions);
        }

        // Three columns per row: caption, this block's value, norm. Cells fill in add order, and
        // empty JLabels hold the places that have no value.
        JPanel stats = new JPanel(new GridLayout(0, 3));

            stats.add(new JLabel());
            stats.add(new JLabel("Summary", SwingConstants.RIGHT));
            stats.add(new JLabel("Norms", SwingConstants.RIGHT));
            stats.add(new JLabel("RT:",   SwingConstants.RIGHT));

            stats.add(new JLabel(
                String.format("%.1f",
                analysis.getCorrectResponse().getMean()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel(normCorrectLabel, SwingConstants.RIGHT));
            stats.add(new JLabel("Var:",  SwingConstants.RIGHT));

            stats.add(new JLabel(
                String.format("%.1f",
                analysis.getCorrectResponse().getStddev()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel(normVarianceLabel, SwingConstants.RIGHT));
            stats.add(new JLabel("Comm:", SwingConstants.RIGHT));

            stats.add(new JLabel(
                Long.toString(
                analysis.getCommissionTimes().getResponseCount()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel(normCommissionsLabel, SwingConstants.RIGHT));
            stats.add(new JLabel("Om:",   SwingConstants.RIGHT));

            stats.add(new JLabel(
                Integer.toString(
                analysis.getOmission()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel(normOmissionsLabel, SwingConstants.RIGHT));
            stats.add(new JLabel("Ant:",  SwingConstants.RIGHT));

            // Anticipatory responses are counted over targets and nontargets together.
            stats.add(new JLabel(
                Integer.toString(
                analysis.getAnticipatoryNontarget()+
                analysis.getAnticipatoryTarget()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel());
            stats.add(new JLabel("Mult:", SwingConstants.RIGHT));

            stats.add(new JLabel(
                Integer.toString(
                analysis.getMultiple()
                ), SwingConstants.RIGHT));
            stats.add(new JLabel());

        statsTop.add(stats, BorderLayout.NORTH);
    }

    /** The statistics of the named block; a block that holds no ISI is left out of statList. */
    private Analysis stats(String label) {
        // Returns the first entry with this name, or null when none matches.
        for (Analysis analysis : statList)
            if (analysis.getName().equals(label))
                return analysis;
        return null;
    }

}
