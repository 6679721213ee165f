/*
 * Parcelable record of a ship's position, speed, course, distance, bearing, CPA/TCPA and alarm
 * state. The setters take integer tenths and convert them. writeToParcel and the Parcel
 * constructor must list the fields in the same order, because a Parcel returns values by position.
 */
package dk.quavania.aRegatta;

import android.os.Parcel;
import android.os.Parcelable;

public class Ship implements Parcelable {

  public int recordid;
  public String name;
  public double latitude;
  public double longitude;
  public double sog;
  public double cog;
  public double distance;
  public double bearing;
  public boolean shownAlarm;
  public double CPA;
  public double TCPA;
  public int shipType;
  public long timestamp;

  public Ship() {
  }

  /**
   * Leaves sog, cog, distance, bearing, CPA, TCPA, shipType and timestamp at 0.
   */
  public Ship(int rid) {

    this.recordid = rid;
    this.name = "";
    this.latitude = 0;
    this.longitude = 0;
    this.shownAlarm = false;

  }

  /**
   * nCog is in tenths of a degree, so 1234 gives 123.4; 3600 maps to 0, which keeps the course
   * below 360.
   */
  public void setcog(int nCog) {

    this.cog = (float) nCog / 10d;

    if (this.cog == 360) {

      this.cog = 0d;
    }
  }

  /**
   * nSog is in tenths of a knot; 1023 (102.3) is stored as 0, and any other value is divided by
   * 1.943844 to give m/s, so 100 gives about 5.14.
   */
  public void setsog(int nSog) {

    this.sog = (float) nSog / 10d;

    if(this.sog==102.3){
      this.sog = 0d;
    }
    else{
      this.sog = this.sog / 1.943844;
    }
  }


  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {

    out.writeInt(this.recordid);
    out.writeString(this.name);
    out.writeDouble(this.latitude);
    out.writeDouble(this.longitude);
    out.writeDouble(this.sog);
    out.writeDouble(this.cog);
    out.writeDouble(this.distance);
    out.writeDouble(this.bearing);
    out.writeDouble(this.CPA);
    out.writeDouble(this.TCPA);
    out.writeInt(this.shipType);
    // Writes 0 for true and 1 for false, and the Parcel constructor maps 0 back to true, so both
    // sides must change together.
    out.writeInt(this.shownAlarm?0:1);
    out.writeLong(this.timestamp);
  }

  public static final Parcelable.Creator<Ship> CREATOR
          = new Parcelable.Creator<Ship>() {

    public Ship createFromParcel(Parcel in) {

      return new Ship(in);

    }


    public Ship[] newArray(int size) {

      return new Ship[size];

    }
  };

  public Ship(Parcel in) {

    this.recordid = in.readInt();
    this.name = in.readString();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.sog = in.readDouble();
    this.cog = in.readDouble();
    this.distance = in.readDouble();
    this.bearing = in.readDouble();
    this.CPA = in.readDouble();
    this.TCPA = in.readDouble();
    this.shipType = in.readInt();
    this.shownAlarm = (in.readInt()==0);
    this.timestamp = in.readLong();

  }

}
