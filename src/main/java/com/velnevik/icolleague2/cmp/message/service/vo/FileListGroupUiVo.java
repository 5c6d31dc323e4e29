package com.velnevik.icolleague2.cmp.message.service.vo;

import java.util.Objects;

/**
 * A group header of the file manager lists: a file type or a time span, and its label. Two groups
 * are equal when both match, so a list keeps one group per label.
 */
public class FileListGroupUiVo {

	/**
	 * Exactly one of fileType and timeType is set, by whichever constructor ran; the other stays
	 * null.
	 */
	private FileType fileType;
	private TimeType timeType;
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public enum TimeType {
		TODAY
	}

	public FileListGroupUiVo(FileType fileType, String groupName) {
		this.fileType = fileType;
		this.groupName = groupName;
	}

	public FileListGroupUiVo(TimeType timeType, String groupName) {
		this.timeType = timeType;
		this.groupName = groupName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FileListGroupUiVo)) {
			return false;
		}
		FileListGroupUiVo other = (FileListGroupUiVo) o;
		// Enums compare by identity, so == is enough. Groups of different kinds never match,
		// because the unset type is null on one side only.
		return fileType == other.fileType && timeType == other.timeType
				&& Objects.equals(groupName, other.groupName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileType, timeType, groupName);
	}
}
