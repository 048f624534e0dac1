package o;

/**
 * A sequence: its elements are computed as its iterator is walked.
 */
public interface Sequence extends Iterable {
}
