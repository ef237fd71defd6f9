/*
 * Holds one dialogue option: its text, a jump target kept as either a number index or a node name,
 * an event with its data, and an optional achievement requirement.
 */
package com.norlatix.lwwwwmod.dialogue;

public class DialogueOptionData
{
	// 选项文本
	private String text;

	// 跳转目标：节点索引（数字）或节点名称（字符串）
	private Object nextNode;
	private String event;
	private String eventData;
	private String requireAchievement;

	public String getText()
	{
		return text;
	}

	public int getNextNode()
	{
		// Non-integer numbers are truncated, so 2.7 gives 2; a String or null target gives -1.
		if (nextNode instanceof Number)
			return ((Number) nextNode).intValue();
		return -1;
	}

	public String getNextNodeName()
	{
		if (nextNode instanceof String)
			return (String) nextNode;
		return null;
	}

	public String getEvent()
	{
		return event;
	}

	public String getEventData()
	{
		return eventData;
	}

	public String getRequireAchievement()
	{
		return requireAchievement;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setNextNode(Object nextNode)
	{
		this.nextNode = nextNode;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public void setEventData(String eventData)
	{
		this.eventData = eventData;
	}

	public void setRequireAchievement(String requireAchievement)
	{
		this.requireAchievement = requireAchievement;
	}

	public Object getNextNodeObject()
	{
		return nextNode;
	}

	public boolean requiresAchievement()
	{
		// Blank values count as no requirement: "  " trims to empty and returns false, while
		// getRequireAchievement still returns the raw string.
		return requireAchievement != null && !requireAchievement.trim().isEmpty();
	}
}
