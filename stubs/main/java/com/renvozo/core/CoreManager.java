package com.renvozo.core;

/**
 * Stand-in: another name of the face engine stand-in, FaceProcessor.
 */
public class CoreManager extends FaceProcessor {
}
