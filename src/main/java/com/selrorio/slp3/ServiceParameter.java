package com.selrorio.slp3;

//SERVICE PARAMETER (Used in the service parameter list):
public class ServiceParameter {
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_STRING = 1;
    public int type = 0;
    public String name = "";
    public String valueStr = "";
    public double valueNum = 0.0;
}
