/*
 * JSON message tagged AllocationRunMessage that describes a run: its id, the job run and its
 * ordinal, the channel, and the run's name and date. The fields are private, unlike the public
 * fields of most messages here, so code reaches them only through the getters and setters.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class AllocationRunMessage extends JsonMessage {
    public AllocationRunMessage() {
        super(JsonMessageType.AllocationRunMessage);
    }

    //getters setters
    private int JobRunId;
    private int JobRunOrdinal;
    private int ChannelId;
    private String ChannelName;
    private String RunName;
    /**
     * RunDate is null until set, while the int fields default to 0.
     */
    private Date RunDate;
    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getChannelId() {
        return ChannelId;
    }

    public void setChannelId(int channelId) {
        ChannelId = channelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getRunName() {
        return RunName;
    }

    public void setRunName(String runName) {
        RunName = runName;
    }

    public Date getRunDate() {
        return RunDate;
    }

    public void setRunDate(Date runDate) {
        RunDate = runDate;
    }

    public int getJobRunId() {
        return JobRunId;
    }

    public void setJobRunId(int jobRunId) {
        JobRunId = jobRunId;
    }

    public int getJobRunOrdinal() {
        return JobRunOrdinal;
    }

    public void setJobRunOrdinal(int jobRunOrdinal) {
        JobRunOrdinal = jobRunOrdinal;
    }
}
