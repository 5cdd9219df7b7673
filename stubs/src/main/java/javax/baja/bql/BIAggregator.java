// Stand-in for the host framework: an aggregate; its aggregate(...) and commit() methods are found by reflection.
package javax.baja.bql;

public interface BIAggregator
{
}
