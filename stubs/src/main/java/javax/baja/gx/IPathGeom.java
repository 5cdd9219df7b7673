// Stand-in for the host framework: a path geometry, as segments: M x y (move), L x y (line), C x1 y1 x2 y2 x y (curve), Z (close).
package javax.baja.gx;

public interface IPathGeom extends IGeom
{
  Segment[] getSegments();

  final class Segment
  {
    public Segment(char command, double... args) { this.command = command; this.args = args.clone(); }
    public char getCommand() { return command; }
    public double[] getArgs() { return args.clone(); }
    private final char command;
    private final double[] args;
  }
}
