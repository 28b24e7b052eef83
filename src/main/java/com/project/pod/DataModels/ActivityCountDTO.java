/*
 * Holds three counters, badges, pods and posts, each starting at zero until a setter or
 * deserializer fills it.
 */
package com.project.pod.DataModels;

public class ActivityCountDTO {

    private int badges = 0;
    private int pods = 0;
    private int posts = 0;

    public int getBadges() {
        return badges;
    }

    public void setBadges(int badges) {
        this.badges = badges;
    }

    public int getPods() {
        return pods;
    }

    public void setPods(int pods) {
        this.pods = pods;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }
}
