/*
 * Plain holder for one dialogue image's path, position, appear and disappear strings. The fields
 * start null and the setters do no checks, so the getters return exactly what was set.
 */
package com.norlatix.lwwwwmod.dialogue;

public class DialogueImageData
{
	// 图片路径
	private String path;

	// 位置
	private String position;

	// 出现方式
	private String appear;

	// 消失方式
	private String disappear;

	public String getPath()
	{
		return path;
	}

	public String getPosition()
	{
		return position;
	}

	public String getAppear()
	{
		return appear;
	}

	public String getDisappear()
	{
		return disappear;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	public void setAppear(String appear)
	{
		this.appear = appear;
	}

	public void setDisappear(String disappear)
	{
		this.disappear = disappear;
	}
}
