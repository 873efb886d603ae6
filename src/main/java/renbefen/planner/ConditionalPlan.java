/*
 * Holds a conditional plan as numbered states, each listing candidate actions that lead to another
 * state by ID, with the time window each may start in and the time variables it waits on and sets.
 * dump writes a compact text form that toString captures into a string, and dumpToGraphViz writes
 * the same graph in DOT with states as nodes and actions as labelled edges.
 */
package renbefen.planner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Public data structure to create conditional plans.
 */
public class ConditionalPlan {

    public ArrayList<State> states = new ArrayList<State>();
    public double probSuccess = 0.0;
    public double probBranching = 0.0;
    public double makespan = Double.NaN; // Estimated average
    public static class State {
        public int ID;
        public ArrayList<CandidateAction> candidateActions = new ArrayList<CandidateAction>();
    }
    public static class CandidateAction {
        AbstractAction action;
        TreeSet<Integer> timevarsToWait = new TreeSet<>(); // Time variables to wait before starting the action
        int tarvarEnd; // Time variable set at the end of the action
        /**
         * Bounds of the start window; dump prints them with one decimal and the DOT output rounds
         * them to whole numbers.
         */
        double minstart;
        double maxstart;
        int nextStateID;        
    }


    @Override public String toString() {
        new StringWriter();
        OutputStream out = new ByteArrayOutputStream();
        // dump declares IOException, so it must be caught here; PrintStream itself does not throw
        // it on write.
        try {
            this.dump(new PrintStream(out));
        }catch(IOException io) {  }
        return out.toString();
    }
    
	public void dump(PrintStream out) throws IOException {
	    // An English locale with no grouping gives a dot decimal and no thousands separators, e.g.
	    // 1234.56 prints as 1234.6.
	    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	    nf.setGroupingUsed(false);
	    nf.setMaximumFractionDigits(1);
		out.println("ConditionalPlan {");
		for (State s : this.states) {
			out.println("s"+s.ID+"{");
			for (CandidateAction a : s.candidateActions) {
                out.print("  "+a.action+" ["+nf.format(a.minstart)+";"+nf.format(a.maxstart)+"] {");
                for (int t : a.timevarsToWait) {
                	out.print("t"+t + " ");
                }
                // Each line then reads like "  act [0;5.5] {t1 t2 } -> s3 t4;".
                out.print("} -> s"+a.nextStateID+ " t" + a.tarvarEnd +";");
				out.println();
			}
			out.println("}");
		}
		out.println("}");
	}

    /**
     * Save a Conditional plan using the DOT format for GraphViz
     * @param out printstream
     */
    public void dumpToGraphViz(PrintStream out) {
        out.println("#\n# This conditional plan has been generated on "+new Date()+"\n#");
	    out.println("# To convert, use GraphViz : dot -Tsvg thisplan.cplan.dot > thisplan.svg");
        out.println("digraph g {");
        out.println("node [ fontsize = \"16\"  shape = \"record\" ]; ");
        out.println("edge [];");
        out.println();
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(0);

        for (State s : this.states) {
            out.println("s"+s.ID+" [");
            out.println("label = \"s" + s.ID + "\\l\"");
            out.println("];");
            for (CandidateAction a : s.candidateActions) {
                // In a DOT label, \l ends a left-justified line, so the action name and its start
                // window appear on separate lines.
                String label = ""+a.action+"\\l\\n"
                        +"\\["+nf.format(a.minstart)+","+nf.format(a.maxstart)+"\\]\\l";
                out.println("s"+s.ID+"-> s"+a.nextStateID+" [label = \""+label+"\"];");
            }
        }
        out.println("}");
    }


}
