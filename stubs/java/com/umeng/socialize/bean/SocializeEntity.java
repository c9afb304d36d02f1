// Stand-in for the Umeng social SDK (com.umeng.socialize): the social record of one item (an entity
// named by its descriptor): like count, this user's like status and the comments, all kept in
// memory while the app runs. Own code, written from the app's calls.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeEntity {
	private final String descriptor;
	private int likeCount = 0;
	private LIKESTATUS likeStatus = LIKESTATUS.UNLIKE;
	private final List<String> comments = new ArrayList<String>();

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public LIKESTATUS getLikeStatus() {
		return likeStatus;
	}

	/** Likes the entity, or takes the like back when it is liked already. */
	public synchronized void changeLike() {
		if (likeStatus == LIKESTATUS.LIKE) {
			likeStatus = LIKESTATUS.UNLIKE;
			likeCount--;
		} else {
			likeStatus = LIKESTATUS.LIKE;
			likeCount++;
		}
	}

	public List<String> getComments() {
		return comments;
	}
}
