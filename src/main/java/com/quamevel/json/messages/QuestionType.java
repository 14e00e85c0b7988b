/*
 * Gives the five question kinds the codes 0 to 4. Because enum constants are shared, setValue
 * changes a constant's code for every user.
 */
package com.quamevel.json.messages;

public enum QuestionType {
    CheckBox(0), YesNo(1), MultiChoice(2),FreeText(3),DropDown(4);
    private int _value;
    QuestionType(int Value) {
        this._value = Value;
    }
    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        this._value = value;
    }



}
