// Stand-in for the flanagan library's Regression (Michael Thomas Flanagan's Java library), which no
// registry serves: only the members CompositeTimeSeries calls, least-squares fits written for this project.
package flanagan.analysis;

public class Regression {
    double[] x;
    double[] y;
    double[] best;
    double sumOfSquares;

    public Regression(double[] x, double[] y) {
        this.x = x;
        this.y = y;
    }

    // y = c; the least-squares constant is the mean
    public void constant() {
        double sum = 0.;
        for (double v : y) sum += v;
        double c = sum / y.length;
        best = new double[] {c};
        double ss = 0.;
        for (double v : y) ss += (v - c) * (v - c);
        sumOfSquares = ss;
    }

    // y = intercept + slope*x with the intercept fixed; best estimate is the slope
    public void linear(double intercept) {
        double sxy = 0., sxx = 0.;
        for (int i = 0; i < x.length; i++) {
            sxy += x[i] * (y[i] - intercept);
            sxx += x[i] * x[i];
        }
        double slope = sxy / sxx;
        best = new double[] {slope};
        double ss = 0.;
        for (int i = 0; i < x.length; i++) {
            double r = y[i] - intercept - slope * x[i];
            ss += r * r;
        }
        sumOfSquares = ss;
    }

    public double[] getBestEstimates() {
        return best;
    }

    public double getSumOfSquares() {
        return sumOfSquares;
    }
}
