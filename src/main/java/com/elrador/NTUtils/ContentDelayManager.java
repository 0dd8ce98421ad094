/*
 * Decides whether content should be shown by stepping through an ordered list of conditions. Each
 * condition is either a call-count threshold or a delay in seconds. reset or nextCondition selects
 * a condition and, through updateForCondition, restarts its counter and target time. That must
 * happen before shouldDisplayContent is asked about a date condition. An optional expiration
 * delay, checked by resetIfExpired, sends the sequence back to the first condition once it passes.
 */
package com.elrador.NTUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ContentDelayManager 
{
	public enum Type
    {
        COUNTER,
        DATE
    }

    private class Condition
    {
        public Type type;
        public float delay;
        public int counter;
        
        /**
         * The delay is in seconds and measured from now, so 2.5 gives now plus 2500 ms.
         */
        public Calendar nextDate()
        {
            Calendar nextDate = Calendar.getInstance();
            nextDate.add(Calendar.MILLISECOND, (int)(this.delay*1000));
            return nextDate;
        }
        
        public String toString()
        {
            if(this.type == Type.COUNTER) return "Counter => " + this.counter;
            else if(this.type == Type.DATE) return "Date => " + this.delay;
            return "";
        }
    };

    private float expirationDelay;
    private Calendar expirationDate = null;
    
    public ArrayList<Condition> conditions = new ArrayList<Condition>();
    
    private int conditionIndex = 0;
    private int currentCounter;
    private Calendar nextDate;

    //------------------------------------------------------------------------------------------------------------------
    
    public void addCounterCondition(int counter)
    {
        Condition condition = new Condition();
        condition.type = Type.COUNTER;
        condition.counter = counter;
        conditions.add(condition);
    }

    public void addDateCondition(float delay)
    {
        Condition condition = new Condition();
        condition.type = Type.DATE;
        condition.delay = delay;
        conditions.add(condition);
    }
    
    //------------------------------------------------------------------------------------------------------------------

    public Condition currentCondition()
    {
    	// An index past the end falls back to the last condition, so repeated nextCondition calls
    	// keep reusing it. With no conditions added, get(-1) throws.
    	if (conditionIndex < conditions.size()) return conditions.get(conditionIndex);
        else return conditions.get(conditions.size()-1);
    }
    
    public void nextCondition()
    {
        conditionIndex++;
        this.updateForCondition();
    }

    public void reset()
    {
        conditionIndex = 0;
        this.updateForCondition();
    }
    
    /**
     * This does nothing until setExpirationDelay has set a date. On expiry it restarts the
     * sequence and pushes the deadline forward by the same delay.
     */
    public void resetIfExpired()
    {
    	if (expirationDate != null)
    	{
    		if (Calendar.getInstance().after(expirationDate))
    		{
    			this.reset();
    			this.updateExpirationDate();
    		}
    	}
    }

    public void setExpirationDelay(float delay)
    {
        this.expirationDelay = delay;
        this.updateExpirationDate();
    }

    /**
     * The count includes this call. With counter 3, the results are false, false, then true, and
     * true from then on until updateForCondition zeroes the count.
     */
    public boolean shouldDisplayContent()
    {
        boolean shouldDisplay = false;
        currentCounter++;
        Condition condition = this.currentCondition();
        if (condition.type == Type.COUNTER)	shouldDisplay = currentCounter >= condition.counter;
        else if (condition.type == Type.DATE) shouldDisplay = Calendar.getInstance().after(nextDate);
        return shouldDisplay;
    }

    public void updateExpirationDate()
    {
        Calendar nextDate = Calendar.getInstance();
        nextDate.add(Calendar.MILLISECOND, (int)(expirationDelay*1000));
        expirationDate = nextDate;
    }

    /**
     * A date condition's clock starts when the condition becomes current, not when it was added.
     */
    public void updateForCondition()
    {
        currentCounter = 0;
        Condition condition = this.currentCondition();
        nextDate = condition.nextDate();
    }
}
