// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): one picked image.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private final String originalPath;
    // The stand-in picker does not crop, so the crop path is the picked file itself.
    private final String cropPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
        this.cropPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCropPath() {
        return cropPath;
    }
}
