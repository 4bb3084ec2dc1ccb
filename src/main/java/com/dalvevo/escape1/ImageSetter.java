/*
 * Sets the activity's stored bitmap into its image view, reaching both through the given
 * ImageLoader.
 */
package com.dalvevo.escape1;

class ImageSetter implements Runnable {
    final ImageLoader holder;

    ImageSetter(ImageLoader imageloader) {
        holder = imageloader;
    }
    @Override
    public void run() {
        holder.activity.imageView.setImageBitmap(holder.activity.bitmap);
    }
}
