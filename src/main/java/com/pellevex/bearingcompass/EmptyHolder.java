package com.pellevex.bearingcompass;

/**
 * Empty placeholder class.
 */
class EmptyHolder{

}
