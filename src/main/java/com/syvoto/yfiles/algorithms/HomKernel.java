/*
 * Geometric predicates and comparators for points in homogeneous coordinates (x, y, w), where the
 * Cartesian point is (x/w, y/w). Each test first evaluates a determinant or a cross-multiplied
 * comparison in doubles and accepts the sign when it lies outside an error bound scaled by operand
 * size and epsilon. Otherwise it falls back to exact BigInteger arithmetic on the same formula.
 * createPoint turns doubles into integer homogeneous points by truncating to hundredths and
 * sharing one denominator. One shared default instance and stateless static comparators serve all
 * callers.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.util.annotation.Internal;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Geometric kernel that works with points in homogeneous coordinates.
 */
@Deprecated
@Internal
public class HomKernel implements IKernel
{  
	private static final HomKernel defaultKernel = new HomKernel();
	/**
	 * 2^-52, the spacing of doubles just above 1; every floating-point error bound is scaled by
	 * it.
	 */
	private static final double epsilon = Math.pow(0.5, 52);


	public static final HomKernel getDefaultKernel()
	{
		return defaultKernel;
	}


	// specified in: IKernel
	@Override
	public boolean isPointInsidePolygon( HomPoint[] polygon, HomPoint p )
	{
		// Only a strictly positive sideOf result counts as inside.
		return new HomPolygon(polygon, true, this).sideOf(p) > 0;
	}


	// specified in: IKernel
	@Override
	public double getPointCX( HomPoint point )
	{
		// Plain double division; a w of 0 gives an infinite or NaN result.
		return point.getDoubleX() / point.getDoubleW();
	}


	// specified in: IKernel
	@Override
	public double getPointCY( HomPoint point )
	{
		return point.getDoubleY() / point.getDoubleW();
	}


	// specified in: IKernel
	@Override
	public Comparator getSegmentSlopeComparator()
	{
	  return slopeComparator;
	}


	// specified in: IKernel
	@Override
	public Comparator getPointComparator()
	{
		return pointComparator;
  }

	
	// specified in: IKernel
	@Override
	public Comparator getPointXComparator()
	{
		return pointXComparator;
	}

	
	// specified in: IKernel
	@Override
	public Comparator getPointYComparator()
	{
		return pointYComparator;
	}
	 

	/**
	 * Stateless, so one instance of each is shared by every caller.
	 */
	private static final Comparator slopeComparator = new SlopeComparatorType0();
	private static final Comparator pointComparator = new FilterPointComparatorType0();
  private static final Comparator pointXComparator = new FilterPointXComparatorType0();
  private static final Comparator pointYComparator = new FilterPointYComparatorType0();


	// specified in: IKernel
	@Override
	public int orientation( HomPoint a, HomPoint b, HomPoint c )
	{
		double ax = a.getDoubleX();
		double ay = a.getDoubleY();
		double aw = a.getDoubleW();

		double bx = b.getDoubleX();
		double by = b.getDoubleY();
		double bw = b.getDoubleW();
  
		double cx = c.getDoubleX();
		double cy = c.getDoubleY();
		double cw = c.getDoubleW();

		// Cross-multiplied terms avoid division. For example, axbw - bxaw is the x difference of a
		// and b scaled by aw*bw, and likewise for the other pairs.
		double aybw = ay * bw;
		double bywa = by * aw;
		double axcw = ax * cw;
		double cxaw = cx * aw;
		double axbw = ax * bw;
		double bxaw = bx * aw;
		double aycw = ay * cw;
		double cywa = cy * aw;
	
		// Example: a=(0,0,1), b=(1,0,1) and c=(0,1,1) give (-1)(-1) - 0*(-1) = 1. That is above
		// the bound of 40*epsilon, so the result is 1, a right turn.
		double det = ((axbw - bxaw) * (aycw - cywa)) - ((aybw - bywa) * (axcw - cxaw));
    // The bound grows with the magnitudes of the products, so large coordinates need a larger
    // determinant before the double sign is accepted.
    double errorBound = 40d * ((Math.abs(aybw) + Math.abs(bywa)) * (Math.abs(axcw) + Math.abs(cxaw)) + (Math.abs(axbw) + Math.abs(bxaw)) * (Math.abs(aycw) + Math.abs(cywa))) * epsilon;

    if(det > errorBound) {
			return 1;
		}
    else if (det < -errorBound) {
			return -1;
		}
	
	    // if the error bound is < 1.0 then the BigInteger calculation is not needed
	    if(errorBound < 1d) {
		    return 0;
	    }
	 
    return exactOrientation(a, b, c);
	}

	/**
	 * Same determinant as orientation() but on the exact BigInteger coordinates. compareTo of the
	 * two products yields -1, 0 or 1, the sign of their difference.
	 */
	protected int exactOrientation(HomPoint a, HomPoint b, HomPoint c) 
	{
		BigInteger ax = a.getX();
    BigInteger ay = a.getY();
    BigInteger aw = a.getW();

    BigInteger bx = b.getX();
    BigInteger by = b.getY();
    BigInteger bw = b.getW();

    BigInteger cx = c.getX();
    BigInteger cy = c.getY();
    BigInteger cw = c.getW();	    
	    
    
    BigInteger aybw = ay.multiply(bw);
    BigInteger bywa = by.multiply(aw);
    BigInteger axcw = ax.multiply(cw);
    BigInteger cxaw = cx.multiply(aw);
    BigInteger axbw = ax.multiply(bw);
    BigInteger bxaw = bx.multiply(aw);
    BigInteger aycw = ay.multiply(cw);
    BigInteger cywa = cy.multiply(aw);


    return ((axbw.subtract(bxaw)).multiply(aycw.subtract(cywa))).compareTo(
        ((aybw.subtract(bywa)).multiply(axcw.subtract(cxaw))) );

		
	}
	
  
	// specified in: IKernel
	@Override
	public HomSegment createSegment( HomPoint a, HomPoint b )
	{
		return new HomSegment(a, b, this);
	}

  
	// specified in: IKernel
	@Override
	public HomPoint createPoint( YPoint point )
	{
		return createPoint(point.x, point.y);
	}
	
				
	// specified in: IKernel
	@Override
	public HomPoint createPoint( double x, double y )
	{
		// Each coordinate becomes a reduced fraction in hundredths, and the cast truncates toward
		// zero. So 1.237 yields 123/100, and 0.5 yields 50/100, reduced to 1/2.
		long[] x2 = reduceFraction( scaleToLongPair( x, 100 ) );
		long[] y2 = reduceFraction( scaleToLongPair( y, 100 ) );

		// Continuing the example: gcd(100, 2) = 2, so dx1 = 50 and dy1 = 1. That gives x = 123*1,
		// y = 1*50 and w = 50*2 = 100, which is the point (1.23, 0.5) over a common denominator.
		long gcd = gcd( x2[1], y2[1] );

		BigInteger nx1 = toBigInteger(x2[0]);
		BigInteger dx1 = toBigInteger(x2[1]/gcd);
		BigInteger ny1 = toBigInteger(y2[0]);
		BigInteger dy1 = toBigInteger(y2[1]/gcd);
		
		return
				new HomPoint(
						nx1.multiply( dy1 ),
						ny1.multiply( dx1 ),
						dx1.multiply(toBigInteger(y2[1]))
				);
	}

	
	private static final BigInteger toBigInteger(long l) {
		return new BigInteger(Long.toString(l));
	}
		  
	
	// specified in: IKernel
	@Override
	public int orientation( HomSegment s, HomPoint p )
	{
		return orientation( s.getSource(), s.getTarget(), p );
	}


	// specified in: IKernel
	@Override
	public boolean leftTurn( HomPoint a, HomPoint b, HomPoint c )
	{
		return orientation( a, b, c ) < 0;
	}


	// specified in: IKernel
	@Override
	public boolean rightTurn( HomPoint a, HomPoint b, HomPoint c )
	{
		return orientation( a, b, c ) > 0;
	}


	// specified in: IKernel
	@Override
	public boolean collinear( HomPoint a, HomPoint b, HomPoint c )
	{
		return orientation( a, b, c ) == 0;
	}


	// specified in: IKernel
	@Override
	public YPoint getPoint( HomPoint point )
	{
		return new YPoint( getPointCX(point), getPointCY(point) );
	}


	// Turns d into the fraction (long)(d * scaleFactor) / scaleFactor.
	private static final long[] scaleToLongPair( double d, int scaleFactor )
	{
		return new long[] {(long)(d * scaleFactor), scaleFactor};
	}

	@Deprecated
	@Internal
	public static final long[] reduceFraction( long[] nd )
	{
		// Works in place: the array passed in is changed and returned. If both entries are 0, gcd
		// is 0 and the division throws ArithmeticException.
		long gcd = gcd( nd[0], nd[1] );

		nd[0] = nd[0] / gcd;
		nd[1] = nd[1] / gcd;

		return nd;
	}

	@Deprecated
	@Internal
	public static final long gcd( long a, long b )
	{
		long aa = a;
		long bb = b;

		// Euclid's algorithm with %. The result is never negative; gcd(a, 0) is the absolute value
		// of a, and for example gcd(-50, 100) returns 50.
		while( bb != 0 )
		{
			long x = aa;

			aa = bb;
			bb = x % bb;
		}

		return Math.abs(aa);
	}

	@Deprecated
	@Internal
	public static class FilterPointComparatorType0 implements Comparator, Comparators.IPartialOrder {

		@Override
		public int compare(Object o1, Object o2) {
			HomPoint h1 = (HomPoint)o1;
			HomPoint h2 = (HomPoint)o2;
			
			//first compare x coordinates
			double lfx1 = h1.getDoubleX();
			// Compares x1/w1 with x2/w2 as x1*w2 against x2*w1, which avoids division.
			double rfx1 = h2.getDoubleW();

			double lfx2 = h2.getDoubleX();
			double rfx2 = h1.getDoubleW();

			double a = lfx1 * rfx1;
			double b = lfx2 * rfx2;

			double diff = a - b;
			// Relative bound on the rounding error of the product difference; the same form is
			// used again for y.
			double errorBound = 4d*(Math.abs(a) + Math.abs(b))*HomKernel.epsilon;
			if(diff > errorBound) {
				return 1;
			}
			else if(diff < -errorBound) {
				return -1;
			}
			else {
				//check if the error bound is less than 1 then the x coordinates are equal
				if(errorBound < 1d) {
          //x coords are equal -> compare y coordinates
					lfx1 = h1.getDoubleY();
					rfx1 = h2.getDoubleW();

					lfx2 = h2.getDoubleY();
					rfx2 = h1.getDoubleW();

					a = lfx1 * rfx1;
					b = lfx2 * rfx2;

					diff = a - b;
			    errorBound = 4d*(Math.abs(a) + Math.abs(b))*HomKernel.epsilon;
					if(diff > errorBound) {
						return 1;
					}
					else if(diff < -errorBound) {
						return -1;
					}
					else {
						//if errorBound less than 1 we know that also the y coordinates are equal
						if(errorBound < 1d) {
							return 0;
						}
					}
				}
				
        //if the first x coordinates cannot be compared but must be equal or
		    //if the first x coordinates cannot be compared but the y must be equal then the BigInteger calculation is needed
				int xd = h1.getX().multiply(h2.getW()).compareTo(h2.getX().multiply(h1.getW()));
				if(xd != 0) {
					return xd;
				}
				return h1.getY().multiply(h2.getW()).compareTo(h2.getY().multiply(h1.getW()));					
			}			
		}
	}
	
	
  @Deprecated
  @Internal
  public static class FilterPointXComparatorType0 implements Comparator, Comparators.IPartialOrder {

		@Override
		public int compare(Object o1, Object o2) {
			HomPoint h1 = (HomPoint)o1;
			HomPoint h2 = (HomPoint)o2;
			
			// Same filtered x comparison as the point comparator, but with no y tie-break, so
			// points with equal x compare as 0.
			double lf1 = h1.getDoubleX();
			double rf1 = h2.getDoubleW();

			double lf2 = h2.getDoubleX();
			double rf2 = h1.getDoubleW();

			double a = lf1 * rf1;
			double b = lf2 * rf2;
			double diff = a - b;
			double errorBound = 4d*(Math.abs(a) + Math.abs(b))*HomKernel.epsilon;

			if(diff > errorBound) {
				return 1;
			}
			else if(diff < -errorBound) {
				return -1;
			}
			else {
				//check if the error bound is less than 1 then the x coordinates are equal
				if(errorBound < 1d) {
					return 0;
				}
				
				//if the first x coordinates cannot be compared but must be equal then the BigInteger calculation is needed
				BigInteger nx1 = h1.getX();
				BigInteger dx1 = h1.getW();
				
				BigInteger nx2 = h2.getX();
				BigInteger dx2 = h2.getW();

		    return (nx1.multiply(dx2).compareTo(nx2.multiply(dx1)));
			}
		}
	}
  
  
	@Deprecated
	@Internal
	public static class FilterPointYComparatorType0 implements Comparator, Comparators.IPartialOrder {

		@Override
		public int compare(Object o1, Object o2) {
			HomPoint h1 = (HomPoint)o1;
			HomPoint h2 = (HomPoint)o2;
			
			// Mirror of the x comparator, applied to y/w.
			double lf1 = h1.getDoubleY();
			double rf1 = h2.getDoubleW();

			double lf2 = h2.getDoubleY();
			double rf2 = h1.getDoubleW();

			double a = lf1 * rf1;
			double b = lf2 * rf2;
			double diff = a - b;
			double errorBound = 4d*(Math.abs(a) + Math.abs(b))*HomKernel.epsilon;

			if(diff > errorBound) {
				return 1;
			}
			else if(diff < -errorBound) {
				return -1;
			}
			else {
				//check if the error bound is less than 1 then the y coordinates are equal
				if(errorBound < 1d) {
					return 0;
				}
				
				//if the first y coordinates cannot be compared but must be equal then the BigInteger calculation is needed
				BigInteger ny1 = h1.getY();
				BigInteger dy1 = h1.getW();
				
				BigInteger ny2 = h2.getY();
				BigInteger dy2 = h2.getW();

		    return (ny1.multiply(dy2).compareTo(ny2.multiply(dy1)));
			}
		}
	}
  
  
  
	@Deprecated
	@Internal
	public static class SlopeComparatorType0 implements Comparator, Comparators.IPartialOrder {
		@Override
		public int compare(Object o1, Object o2) {
			HomSegment s1 = (HomSegment)o1;
			HomSegment s2 = (HomSegment)o2;

			BigInteger dx1 = s1.getDx();
			BigInteger dx2 = s2.getDx();
			BigInteger dy1 = s1.getDy();
			BigInteger dy2 = s2.getDy();
			
			// A dx of 0 marks a vertical segment. It sorts after every non-vertical segment, and
			// two verticals compare equal.
			boolean yf1 = dx1.signum() == 0;
			boolean yf2 = dx2.signum() == 0;
			
			if(!yf2 || !yf1) {
				if(yf2) return -1;
				else if(yf1) return 1;
				else {
					// Compares dy1/dx1 against dy2/dx2 after multiplying both by dx1*dx2; a
					// negative product flips the inequality, hence the negation. Example: slopes
					// 2/1 and -1/-1 give -2 against -1, so cc1 = -1. The dx signs differ, so it
					// flips to 1, and slope 2 is the larger.
					int cc1 = dy1.multiply(dx2).compareTo(dy2.multiply(dx1));
					if((dx1.signum()*dx2.signum()) < 0) {
						return -cc1;
					}
					else return cc1;
				}
			}
			else {
				return 0;
			}
		}
	}
	
}
