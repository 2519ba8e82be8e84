package com.renlenix.spotbroslib.crop;

/**
 * One image of an IImageList. No member of it is called in the project.
 */
public interface IImage {
}
