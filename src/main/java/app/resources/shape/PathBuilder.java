package app.resources.shape;

import android.graphics.Path;

/**
 * Draws shapes into the Path it is given, and keeps the start and the last point so that a caller
 * can read where a shape began and ended.
 */
public class PathBuilder {
  private final Path path;
  private float startX, startY, startAngle, sweepAngle, lastX, lastY;

  public PathBuilder(Path path) {
    this.path = path;
  }

  public Path getPath() {
    return path;
  }

  // Begins a new contour at (x, y); the angles say where an arc drawn from here starts and sweeps.
  public void startAt(float x, float y, float startAngle, float sweepAngle) {
    path.moveTo(x, y);
    this.startX = lastX = x;
    this.startY = lastY = y;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
  }

  public void lineTo(float x, float y) {
    path.lineTo(x, y);
    lastX = x;
    lastY = y;
  }

  public float getStartX() {
    return startX;
  }

  public float getStartY() {
    return startY;
  }

  public float getStartAngle() {
    return startAngle;
  }

  public float getSweepAngle() {
    return sweepAngle;
  }

  public float getLastX() {
    return lastX;
  }

  public float getLastY() {
    return lastY;
  }
}
