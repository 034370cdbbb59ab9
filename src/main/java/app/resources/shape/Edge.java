package app.resources.shape;

import com.google.android.material.shape.ShapePath;

public class Edge extends Shape implements Cloneable {

  public Edge(float size) {
    super(size);
  }

  // Starts at (0, size * scale) and draws a line to the point at the angle on the scaled radius.
  @Override
  public void draw(float angle, float scale, ShapePath path) {
    path.reset(0, size * scale, 180, 180 - angle);
    // sin(90 - angle) equals cos(angle), so the endpoint is (size*scale*sin angle, size*scale*cos angle).
    // With angle 90, size 2, scale 1 it lands at (2, 0).
    path.lineTo((float)((Math.sin(Math.toRadians(angle)) * size) * scale), (float)((Math.sin(Math.toRadians(90 - angle)) * size) * scale));
  }
}
