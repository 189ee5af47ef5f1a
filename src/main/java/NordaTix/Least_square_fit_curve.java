/*
 * Fits a polynomial by least squares using orthogonal polynomials, then predicts a LongLine length
 * at a given time from the straight-line part of that fit. Least_square_fit_curve_get collects the
 * LongLine entries received within 300 of the time. It passes their receive times and lengths to
 * Least_square_method and evaluates the coefficients with getY, centred on the mean time.
 */
package NordaTix;

import layer.algorithmLayer.LongLine;

public class Least_square_fit_curve {
	private static final String DEBUG_TAG = "Least_square_fit_curve";
	public static double Least_square_method(int n,	// 拟合次数，由外部指定，系数存放于A[0..n]
			  int m,	// x[i],y[i],i=0..m 为m+1个数据点
			  double[] X,	        // 自变量
			  double[] Y,	        // 因变量
			  double[] A,		    // 所计算出的拟合曲线系数，由低而高的顺序存放
			  
			  double[] err,	        // 各数据点的残差
			  double[] sum,
			  double my_sum,
			  double[] bel,
			  double[] alp)
	{
		// S0 and S1 hold the two previous orthogonal polynomials at each point, built by P(k) = (x
		// − alp[k])·P(k−1) − bel[k−1]·P(k−2). A holds coefficients in that basis, not in plain
		// powers of x. sum must start at zero because fitted values are added into it.
		double[] S1=new double[m+1];
		double[] S0=new double[m+1];
		double[] SS=new double[m+1];
		double AU=0,AL=0;
		double alp_L=0,alp_U=0,bel_U=0,bel_L=0;
		double[] sum_temp=new double[m+1];
		double error=0;
		my_sum=0;
		double my_sumtemp=0;
		boolean flag=true;
	
		for(int i=0;i<=m;i++)
		{
			AU=AU+Y[i];
			AL+=1;
			alp_L+=1;
			alp_U+=X[i];
			S0[i] = 1;
		}
		// A[0] is the mean of Y and alp[1] the mean of X, so the degree-1 polynomial is X minus
		// its mean.
		A[0]=AU/AL;
		bel_L=AL;
		alp[1]=alp_U/alp_L;
		my_sum += A[0]*1;
		for(int i=0;i<=m;i++)
		{
			sum[i] += A[0]*S0[i];
		}
	
		AU=0;AL=0;alp_L=0;alp_U=0;bel_U=0;
		double temp=0;
		for(int i=0;i<=m;i++)
		{
			temp=X[i]-alp[1];
			S1[i]=temp;
			AU+=Y[i]*temp;
			AL+=temp*temp;
			alp_U+=X[i]*temp*temp;
		}
		alp_L=AL;
		// If all X are equal, AL and AU are 0 and A[1] is NaN.
		A[1]=AU/AL;
		alp[2]=alp_U/alp_L;
		bel_U=AL;
		bel[1]=bel_U/bel_L;
		my_sum += A[1]*(X[1]-alp[1]);
		for(int i=0;i<=m;i++)
		{
			sum[i] += A[1]*(X[i]-alp[1]);
		}
		
		// Needs n ≥ 2 and m ≥ 1, since alp[n], bel[n−1] and X[1] are read. For n = 2 this loop is
		// skipped and the block below adds the degree-2 term.
		for(int j=3;j<=n;j++)
		{
			AU=0;AL=0;alp_L=0;alp_U=0;bel_U=0;bel_L=0;
			
			for(int ii=0;ii<=m;ii++)
			{
				SS[ii]=S1[ii];
			}
			for(int i=0;i<=m;i++)
			{
				sum_temp[i] = (X[i]-alp[j-1])*S1[i]-bel[j-2]*S0[i];
			}
			for(int i=0;i<=m;i++)
			{
				if(flag)
					my_sumtemp = (X[1]-alp[j-1])*S1[0]-bel[j-2]*S0[0];
				bel_L+=S1[i]*S1[i];
				S1[i] = (X[i]-alp[j-1])*S1[i]-bel[j-2]*S0[i];
				alp_L+=S1[i]*S1[i];
				alp_U+=X[i]*S1[i]*S1[i];
				S0[i]=SS[i];
				AU=AU+Y[i]*S1[i];
				flag = false;
			}
			flag = true;
			bel_U=alp_L;
			AL=alp_L;
			alp[j]=alp_U/alp_L;
			bel[j-1]=bel_U/bel_L;
			A[j-1]=AU/AL;
			my_sum += A[j-1]*my_sumtemp;
			for(int i=0;i<=m;i++)
			{
				sum[i] += A[j-1]*sum_temp[i];
			}
		}
	
		AU=0;AL=0;alp_L=0;alp_U=0;bel_U=0;bel_L=0;
		for(int ii=0;ii<=m;ii++)
		{
			SS[ii]=S1[ii];
		}
		flag = true;
		for(int i=0;i<=m;i++)
		{
			sum_temp[i] = (X[i]-alp[n])*S1[i]-bel[n-1]*S0[i];
		}
		for(int i=0;i<=m;i++)
		{
			if(flag)
				my_sumtemp = (X[1]-alp[n])*S1[0]-bel[n-1]*S0[0];
			S1[i]= (X[i]-alp[n])*S1[i]-bel[n-1]*S0[i];
			AL+=S1[i]*S1[i];
			S0[i]=SS[i];
			AU=AU+Y[i]*S1[i];
			flag = false;
		}
		A[n]=AU/AL;
		my_sum += A[n]*my_sumtemp;
		for(int i=0;i<=m;i++)
		{
			sum[i] += A[n]*sum_temp[i];
		}
	
		// err gets each fitted value minus Y, and the sum of their squares is returned.
		for(int i=0;i<=m;i++)
		{
			err[i]=(sum[i]-Y[i]);
			error+=err[i]*err[i];
		}
		
		return error;
	}
	/**
	 * Returns 0 for null; an empty array gives NaN.
	 */
	public static double average(double x[]){    
        double ave = 0;    
        double sum = 0;    
        if(x!=null){    
            for(int i=0;i<x.length;i++){    
                sum+=x[i];    
            }    
            ave =  sum/x.length;    
            return ave;    
        }else{    
            return ave;    
        }
	}
	/**
	 * Computes a[0] + Σ a[i]·(x − mean(xx))^i for i from 1 to aLength−1. This matches the fit's
	 * basis only up to degree 1, which is all that is used when aLength is 2.
	 */
	public static double getY(double x, double[] xx, double[] a, int aLength){
		double y =0;     
        double ave =average(xx);     
        double l =0;    
        for(int i=0;i<aLength;i++){
        	l = a[0];
            if(i>0){
            	y+=a[i]*Math.pow(x-ave,i);       
            }
        }       
        return y+l;     
	}
	
	
	public static double Least_square_fit_curve_get(long time)
	{

		int N=2;
		int NUM = 0;
		// The list is scanned twice with the same 300 window, first to size the arrays and then to
		// fill them.
		for(int i=0;i<LongLineAlgorithm.longLineList.size();i++){
			LongLine longLine = LongLineAlgorithm.longLineList.get(i);
			if(Math.abs(time-longLine.lTimeOfReceived_LineFitting)<300){
				NUM++;
			}
		}
		// With fewer than two nearby lines the fixed value 500000 is returned instead of a fit.
		if(NUM<2){
			return 500000;
		}
	
		int m=NUM-1;
		
		double[] bel=new double[N];
		double[] alp=new double[N+1];
	
		double[] x = new double[m+1];
		double[] y = new double[m+1];
			
		double[] A=new double[N+1];
		double[] err=new double[m+1];
		double[] sum=new double[m+1];
		double my_sum=0;
		
		
		NUM = 0;
		for(int i=0;i<LongLineAlgorithm.longLineList.size();i++){
			LongLine longLine = LongLineAlgorithm.longLineList.get(i);
			if(Math.abs(time-longLine.lTimeOfReceived_LineFitting)<300){
				x[NUM] = longLine.lTimeOfReceived_LineFitting;
				y[NUM] = longLine.length;
				
				NUM++;
			}
		}
		
		Least_square_method(N,m,x,y,A,err,sum,my_sum,bel,alp);
	
		// Example: lengths 1000 at time 100 and 1200 at time 200, queried at 250, give A[0] = 1100
		// and A[1] = 2, so 1100 + 2·(250 − 150) = 1300.
		return getY(time,x,A,N);
	}
}
