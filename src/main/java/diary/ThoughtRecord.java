/*
 * Holds one detailed diary entry, extending Snapshot with the event, a type code, the thought,
 * body sensation, behaviour, circumstances, remarks and an intensity. It can be built from field
 * values with a WeightMap, from stored values (id, date text, weight texts), or from a Parcel.
 * writeToParcel and readFromParcel handle this class's fields in one fixed order and then hand the
 * rest of the Parcel to Snapshot, so the two must stay in step.
 */
package diary;

import android.os.Parcel;
import android.os.Parcelable;

import model.Snapshot;
import model.WeightMap;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Describes situations in more detail, including the emotion, the environment, thought, body sensation, intensity and behaviour
 */
public class ThoughtRecord extends Snapshot{
    private String event = null;
    /**
     * -1 marks a type that was never assigned; the no-argument constructor leaves it so.
     */
    private int type = -1;
    private String behaviour = null;
    private String thought = null;;
    private String bodySensation = null;

    /**
     * Left at Java's default of 0 until a constructor, setter or parcel assigns it.
     */
    private int intensity;

    public ThoughtRecord(){
        super();
    }

    public ThoughtRecord( long timestamp, int type, String event, String behaviour, String circumstances, String remarks, String thought, String bodySensation, int intensity, WeightMap weightMap) {
        super(timestamp, weightMap);
        assignFields(type, event, behaviour, circumstances, remarks, thought, bodySensation, intensity);
    }

    /**
     * The ParseException comes from the superclass constructor parsing eventDate; if it is thrown,
     * no ThoughtRecord is created.
     */
    public ThoughtRecord( int id, String eventDate, int type, String event, String behaviour, String circumstances, String remarks, String thought, String bodySensation, int intensity, HashMap<String, Float> weightTexts) throws ParseException {
        super(id,eventDate, weightTexts);
        assignFields(type, event, behaviour, circumstances, remarks, thought, bodySensation, intensity);
    }

    /**
     * Calls Snapshot's no-argument constructor implicitly; field initializers run before
     * readFromParcel, so the values read from the Parcel are not reset.
     */
    public ThoughtRecord( Parcel in){
        readFromParcel(in);
    }
    /**
     * Lets Android rebuild a ThoughtRecord from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ThoughtRecord> CREATOR = new Parcelable.Creator<ThoughtRecord>() {
        @Override
        public ThoughtRecord createFromParcel(Parcel p) {
            return new ThoughtRecord(p);
        }

        @Override
        public ThoughtRecord[] newArray(int size) {
            return new ThoughtRecord[size];
        }
    };

    private String circumstances = null;
    private String remarks = null;

    /**
     * Shared by the two value constructors, called after the superclass fields are set; it copies
     * references as given, nulls included.
     */
    private void assignFields( int type, String event, String behaviour, String circumstances, String remarks, String thought, String bodySensation, int intensity) {
        this.event = event;
        this.type = type;
        this.behaviour = behaviour;
        this.thought = thought;
        this.bodySensation = bodySensation;
        this.intensity = intensity;
        this.circumstances =circumstances;
        this.remarks = remarks;
    }


    public void setEvent(String event) {
        this.event = event;
    }

    public void setBodySensation(String bodySensation) {
        this.bodySensation = bodySensation;
    }

    @Override
    protected void readFromParcel( Parcel in) {
        event  = in.readString();
        type  = in.readInt();
        behaviour  = in.readString();
        thought  = in.readString();
        bodySensation  = in.readString();
        intensity   = in.readInt();
        circumstances = in.readString();
        remarks  = in.readString();

        // Snapshot reads last because writeToParcel writes it last; moving this call would shift
        // every value read.
        super.readFromParcel(in);
    }

    public String getThought(){
        return thought;
    }

    public int getIntensity(){
        return intensity;
    }

    public String getBehaviour(){
        return behaviour;
    }

    public String getCircumstances() {
        return circumstances;
    }
    public String getEvent(){
        return event;
    }
    public int getType() { return type; }

    public String getRemarks() {
        return remarks;
    }

    public String getBodySensation() {
        return bodySensation;
    }

    public void setThought(String thought) {
        this.thought = thought;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(event);
        out.writeInt(type);
        out.writeString(behaviour);
        out.writeString(thought);
        out.writeString(bodySensation);
        out.writeInt(intensity);
        out.writeString(circumstances);
        out.writeString(remarks);
        super.writeToParcel(out, flags);
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setBehaviour(String behaviour) {
        this.behaviour=behaviour;
    }

    public void setCircumstances(String circumstances) {
        this.circumstances=circumstances;
    }

}
