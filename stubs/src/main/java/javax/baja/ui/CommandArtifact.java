// Stand-in for the host framework: what an invoked command leaves, to be undone or redone.
package javax.baja.ui;

public interface CommandArtifact
{
}
