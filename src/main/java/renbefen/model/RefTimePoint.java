/*
 * Enumerates three time reference points: start, end and overall.
 */
package renbefen.model;

public enum RefTimePoint {

    start, end, overall

}
