/*
 * Identifies a job to cancel by allocation server id, job number and job id, as a JsonMessage with
 * type number 43.
 */
package com.quamevel.json.messages;

public class JobCancellationMessage extends JsonMessage
{
    /**
     * Gson writes the public fields, so the JSON keys are AllocationServerId, JobNumber and JobId
     * whatever the accessor names are.
     */
    public int AllocationServerId;
    
    public int get_allocationServerId() 
    {
        return AllocationServerId;
    }

    public void set_allocationServerId(int allocationServerId) 
    {
        AllocationServerId = allocationServerId;
    }
    
    public String JobNumber;
    
    public String get_jobNumber() 
    {
        return JobNumber;
    }

    public void set_jobNumber(String jobNumber) 
    {
        JobNumber = jobNumber;
    }
    
    public int JobId;
    
    public int get_jobId() 
    {
        return JobId;
    }

    public void set_jobId(int jobId) 
    {
        JobId = jobId;
    }    
    
    public JobCancellationMessage()
    {
        super(JsonMessageType.JobCancellationMessage);
    }
}
