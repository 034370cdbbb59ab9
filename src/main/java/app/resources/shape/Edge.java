package app.resources.shape;

public class Edge extends Shape implements Cloneable {

  public Edge(float f) {
    super(f);
  }

  // Starts at (0, size * w) and draws a line to the point at angle a on the scaled radius.
  @Override
  public void draw(float a, float w, PathBuilder path) {
    path.startAt(0, size * w, 180, 180 - a);
    // sin(90 - a) equals cos(a), so the endpoint is (size*w*sin a, size*w*cos a). With a = 90,
    // size 2, w 1 it lands at (2, 0).
    path.lineTo((float)((Math.sin(Math.toRadians(a)) * size) * w), (float)((Math.sin(Math.toRadians(90 - a)) * size) * w));
  }
}
