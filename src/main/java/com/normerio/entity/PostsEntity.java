/*
 * Immutable after construction, with no setters, so each reload builds new entries rather than
 * editing old ones.
 */
package com.normerio.entity;

/**
 * One post in a group's list: its title, its author's nick and its reply count.
 */
public class PostsEntity {
	private String title;
	private String nick;
	private int replies;

	public PostsEntity(String title, String nick, int replies) {
		this.title = title;
		this.nick = nick;
		this.replies = replies;
	}

	public String getTitle() {
		return title;
	}

	public String getNick() {
		return nick;
	}

	public int getReplies() {
		return replies;
	}
}
