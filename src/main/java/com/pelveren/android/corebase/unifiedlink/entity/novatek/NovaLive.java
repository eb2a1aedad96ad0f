/*
 * Binds a LIST reply that carries two live view links, one for movie mode and one for photo mode,
 * to string fields through XStream aliases, with equality and hashing over both links.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Objects;

/**
 * NovaFile and NovaMovieResolution also alias LIST, so the root element name does not pick the
 * class; the caller has to parse each reply with the class that fits it.
 */
@XStreamAlias("LIST")
public class NovaLive {

    @XStreamAlias("MovieLiveViewLink")
    private String movieLiveViewLink;

    @XStreamAlias("PhotoLiveViewLink")
    private String photoLiveViewLink;

    public NovaLive() {
    }

    public String getMovieLiveViewLink() {
        return movieLiveViewLink;
    }

    public void setMovieLiveViewLink(String movieLiveViewLink) {
        this.movieLiveViewLink = movieLiveViewLink;
    }

    public String getPhotoLiveViewLink() {
        return photoLiveViewLink;
    }

    public void setPhotoLiveViewLink(String photoLiveViewLink) {
        this.photoLiveViewLink = photoLiveViewLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NovaLive)) return false;
        NovaLive novaLive = (NovaLive) o;
        return Objects.equals(movieLiveViewLink, novaLive.movieLiveViewLink) && Objects.equals(photoLiveViewLink, novaLive.photoLiveViewLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(movieLiveViewLink, photoLiveViewLink);
    }

    @Override
    public String toString() {
        return "NovaLive{" +
                "movieLiveViewLink='" + movieLiveViewLink + '\'' +
                ", photoLiveViewLink='" + photoLiveViewLink + '\'' +
                '}';
    }
}
