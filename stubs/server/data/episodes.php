[
 {
  "episode_id": "101",
  "season_id": "11",
  "episode_name": "Opening Night",
  "episode_number": "1",
  "episode_new": true,
  "episode_description": "Opening Night, episode 1.",
  "episode_image": "http://www.castdeck.example/images/episode101.jpg",
  "episode_image_medium": "http://www.castdeck.example/images/episode101-medium.jpg",
  "episode_type": "EPISODE_YOUTUBE",
  "episode_url": "M7lc1UVf-VE",
  "youtube_start_time": "0"
 },
 {
  "episode_id": "102",
  "season_id": "11",
  "episode_name": "Warehouse",
  "episode_number": "2",
  "episode_new": false,
  "episode_description": "Warehouse, episode 2.",
  "episode_image": "http://www.castdeck.example/images/episode102.jpg",
  "episode_image_medium": "http://www.castdeck.example/images/episode102-medium.jpg",
  "episode_type": "EPISODE_MP4",
  "episode_url": "http://www.radioplatform.example/media/warehouse.mp4",
  "youtube_start_time": "0"
 },
 {
  "episode_id": "103",
  "season_id": "11",
  "episode_name": "Sunrise Set",
  "episode_number": "3",
  "episode_new": false,
  "episode_description": "Sunrise Set, episode 3.",
  "episode_image": "http://www.castdeck.example/images/episode103.jpg",
  "episode_image_medium": "http://www.castdeck.example/images/episode103-medium.jpg",
  "episode_type": "EPISODE_HLS",
  "episode_url": "http://www.radioplatform.example/media/sunrise.m3u8",
  "youtube_start_time": "0"
 },
 {
  "episode_id": "201",
  "season_id": "12",
  "episode_name": "Return",
  "episode_number": "1",
  "episode_new": false,
  "episode_description": "Return, episode 1.",
  "episode_image": "http://www.castdeck.example/images/episode201.jpg",
  "episode_image_medium": "http://www.castdeck.example/images/episode201-medium.jpg",
  "episode_type": "EPISODE_YOUTUBE",
  "episode_url": "M7lc1UVf-VE",
  "youtube_start_time": "0"
 },
 {
  "episode_id": "301",
  "season_id": "21",
  "episode_name": "The Lighthouse",
  "episode_number": "1",
  "episode_new": false,
  "episode_description": "The Lighthouse, episode 1.",
  "episode_image": "http://www.castdeck.example/images/episode301.jpg",
  "episode_image_medium": "http://www.castdeck.example/images/episode301-medium.jpg",
  "episode_type": "EPISODE_MP4",
  "episode_url": "http://www.radioplatform.example/media/lighthouse.mp4",
  "youtube_start_time": "0"
 }
]
